/*
 * Singleton callback that does nothing when invoked and returns Unit.
 */
package com.ralsavik.toolbox.ui

// No-op callback.
internal object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
