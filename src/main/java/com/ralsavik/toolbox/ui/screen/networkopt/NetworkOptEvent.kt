/*
 * Closed set of events: two cases carry a payload, and RequiresPro carries none, so it is a single
 * object.
 */
package com.ralsavik.toolbox.ui.screen.networkopt

sealed class NetworkOptEvent {
    data class RequiresVpnPermission(
        val desiredState: Boolean,
    ) : NetworkOptEvent()

    object RequiresPro : NetworkOptEvent()

    data class Error(
        val message: String,
    ) : NetworkOptEvent()
}
