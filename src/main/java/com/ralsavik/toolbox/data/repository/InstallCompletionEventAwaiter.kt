/*
 * Suspends until the install event bus emits an event whose sessionId matches, then returns that
 * event.
 */
package com.ralsavik.toolbox.data.repository

import com.ralsavik.toolbox.data.install.InstallEvent
import com.ralsavik.toolbox.data.install.InstallEventBus
import kotlinx.coroutines.flow.first

/**
 * Ожидает первое событие с заданным sessionId.
 */
internal class InstallCompletionEventAwaiter(private val sessionId: Int) {
    suspend fun await(): InstallEvent {
        // first() stops collecting after the first matching event.
        return InstallEventSessionFlow(InstallEventBus.events, sessionId).first()
    }
}
