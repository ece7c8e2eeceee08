package com.ralsavik.toolbox.ui.screen.apps

/**
 * A single shared handler for places that need a click action doing nothing.
 */
object AppCardNoOpLambda : () -> Unit {
    override fun invoke() {}
}
