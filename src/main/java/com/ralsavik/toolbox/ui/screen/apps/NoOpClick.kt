/*
 * A shared singleton no-argument handler that does nothing when invoked.
 */
package com.ralsavik.toolbox.ui.screen.apps

object NoOpClick : () -> Unit {
    override fun invoke() {}
}
