/*
 * Process-wide hot stream that relays install results from the broadcast receiver to any
 * collectors.
 */
package com.ralsavik.toolbox.data.install

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object InstallEventBus {
    /**
     * Replay of 1 gives late subscribers the latest result.
     */
    private val _events = MutableSharedFlow<InstallEvent>(
        replay = 1,
        extraBufferCapacity = 10
    )
    val events: SharedFlow<InstallEvent> = _events.asSharedFlow()
    
    suspend fun emit(event: InstallEvent) {
        _events.emit(event)
    }
}
