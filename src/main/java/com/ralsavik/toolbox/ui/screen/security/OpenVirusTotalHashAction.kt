/*
 * No-argument action that passes its stored hash to the given VirusTotal callback when invoked.
 */
package com.ralsavik.toolbox.ui.screen.security

internal class OpenVirusTotalHashAction(
    private val onOpenVirusTotal: (String) -> Unit,
    private val sha256Hash: String,
) : Function0<Unit> {
    override fun invoke() = onOpenVirusTotal(sha256Hash)
}
