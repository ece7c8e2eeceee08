/*
 * Closed set of store availability states, where only NetworkError carries detail as a message.
 */
package com.ralsavik.toolbox.ui.screen.pro

sealed class RuStoreState {
    object Unknown : RuStoreState()

    object NotInstalled : RuStoreState()

    object NotAuthorized : RuStoreState()

    data class NetworkError(val message: String) : RuStoreState()

    object Ready : RuStoreState()
}
