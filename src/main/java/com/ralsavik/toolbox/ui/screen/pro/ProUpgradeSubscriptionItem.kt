/*
 * Lays out the subscription block: a top gap, an error-tinted warning card only when billing is
 * unavailable, a full-width purchase button and a caption under it. The button is enabled only
 * when nothing is processing and billing is available. Its inner content comes from
 * ProUpgradePurchaseButtonContent, which gets the same two flags so its label and spinner match
 * the enabled state.
 */
package com.ralsavik.toolbox.ui.screen.pro

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Кнопка оформления подписки.
 */
@Composable
private fun ProUpgradeSubscriptionItem(
    billingAvailable: Boolean,
    onPurchase: () -> Unit,
    isProcessing: Boolean
) {
    Spacer(modifier = Modifier.height(16.dp))

    // Показываем сообщение о недоступности платежей
    if (!billingAvailable) {
        // errorContainer at 70% alpha softens the warning background while keeping the error hue.
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.7f)
            )
        ) {
            Text(
                text = "⚠ В вашем регионе платежи RuStore временно недоступны. Попробуйте позже.",
                modifier = Modifier.padding(12.dp),
                color = MaterialTheme.colorScheme.onErrorContainer,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // Keeps the same 16 dp gap between the card and the button as the gap above the card.
        Spacer(modifier = Modifier.height(16.dp))
    }

    // Both flags gate clicks: for example, isProcessing=false and billingAvailable=false gives
    // enabled=false, and the container switches to surfaceVariant.
    Button(
        onClick = onPurchase,
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        enabled = !isProcessing && billingAvailable,
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primary,
            disabledContainerColor = MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        ProUpgradePurchaseButtonContent(isProcessing, billingAvailable)
    }

    // The caption is shown in every state, including while processing and while billing is
    // unavailable.
    Text(
        "Ежемесячная подписка • Отмена в любое время",
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodySmall
    )
}
