/*
 * A singleton String handler that accepts an argument and performs no action.
 */
package com.ralsavik.toolbox.ui.screen.apps

object NoOpTrackersClick : (String) -> Unit {
    override fun invoke(p1: String) {}
}
