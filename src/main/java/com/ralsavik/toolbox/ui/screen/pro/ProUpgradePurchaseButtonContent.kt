/*
 * Fills the purchase button's row with a spinner while a purchase is processing. Otherwise it
 * shows a star icon, a gap and a bold label whose text depends on whether billing is available.
 */
package com.ralsavik.toolbox.ui.screen.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Содержимое кнопки покупки.
 */
@Composable
internal fun RowScope.ProUpgradePurchaseButtonContent(
    isProcessing: Boolean,
    billingAvailable: Boolean
) {
    if (isProcessing) {
        // Tinted onPrimary so the spinner stays visible on the primary button fill, and sized at
        // 24 dp to sit inside the button row.
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = MaterialTheme.colorScheme.onPrimary
        )
    } else {
        // The icon is decorative, so contentDescription is null and accessibility services read
        // only the label.
        Icon(
            Icons.Default.Star,
            contentDescription = null
        )
        Spacer(modifier = Modifier.width(8.dp))
        // When billing is unavailable, ProUpgradeSubscriptionItem also disables the button, so the
        // label says why instead of showing the price.
        Text(
            if (billingAvailable) "Оформить подписку • 99 ₽/мес" else "Платежи недоступны",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold
        )
    }
}
