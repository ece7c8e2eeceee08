/*
 * Singleton open-VirusTotal callback whose invoke does nothing, returning Unit.
 */
package com.ralsavik.toolbox.ui.screen.dashboard

internal object OpenVirusTotalNoOp : () -> Unit {
    override fun invoke() = Unit
}
