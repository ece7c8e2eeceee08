/*
 * Adapts a no-argument add-magnet callback into a keyboard action, ignoring the keyboard action
 * scope it receives.
 */
package com.ralsavik.toolbox.ui.screen.torrent

import androidx.compose.foundation.text.KeyboardActionScope

internal class AddMagnetKeyboardAction(private val onAddMagnet: () -> Unit): (KeyboardActionScope) -> Unit {
    override fun invoke(receiver: KeyboardActionScope){
        onAddMagnet()
    }
}
