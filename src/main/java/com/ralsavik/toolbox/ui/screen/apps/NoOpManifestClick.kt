/*
 * A singleton String handler whose invocation discards the argument and has no effect.
 */
package com.ralsavik.toolbox.ui.screen.apps

object NoOpManifestClick : (String) -> Unit {
    override fun invoke(p1: String) {}
}
