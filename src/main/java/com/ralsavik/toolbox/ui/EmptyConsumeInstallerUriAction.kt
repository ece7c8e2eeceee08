/*
 * Stateless singleton for any place that needs a no-argument callback that does nothing.
 */
package com.ralsavik.toolbox.ui

// No-op callback.
internal object EmptyConsumeInstallerUriAction : () -> Unit {
    override fun invoke() = Unit
}
