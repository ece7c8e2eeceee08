/*
 * Calls onToggle for any Boolean change and discards the new value.
 */
package com.ralsavik.toolbox.ui.screen.torrent

internal class SessionToggleHandler(private val onToggle: () -> Unit): (Boolean) -> Unit {
    override fun invoke(value: Boolean){
        onToggle()
    }
}
