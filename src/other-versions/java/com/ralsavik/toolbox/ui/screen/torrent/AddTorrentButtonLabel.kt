/*
 * Supplies a row-scoped button label that shows a small spinner while loading and a text label
 * otherwise.
 */
package com.ralsavik.toolbox.ui.screen.torrent

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AddTorrentButtonLabel(private val isLoading: Boolean): @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope){
        // isLoading is fixed at construction, so switching between spinner and text needs a new
        // instance.
        if (isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    Text(text = "Добавить")
                }
    }
}
