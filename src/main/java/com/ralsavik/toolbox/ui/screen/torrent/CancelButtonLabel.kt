/*
 * The label “Cancel” is typed with a RowScope receiver so it fits a button's content slot.
 */
package com.ralsavik.toolbox.ui.screen.torrent

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val CancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Отмена")
}
