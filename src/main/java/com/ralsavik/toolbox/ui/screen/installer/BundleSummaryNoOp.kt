/*
 * Shared callback that does nothing, for places that need a handler.
 */
package com.ralsavik.toolbox.ui.screen.installer

internal object BundleSummaryNoOp : () -> Unit { override fun invoke() {} }
