/*
 * Passes on only those upstream install events whose sessionId matches, and does the filtering
 * inside each collect call.
 */
package com.ralsavik.toolbox.data.repository

import com.ralsavik.toolbox.data.install.InstallEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Поток событий, фильтрованный по sessionId.
 */
internal class InstallEventSessionFlow(
    private val upstream: Flow<InstallEvent>,
    private val sessionId: Int
) : Flow<InstallEvent> {
    override suspend fun collect(collector: FlowCollector<InstallEvent>) {
        // Each collector gets a fresh filter, so separate collections share no state.
        upstream.collect(InstallEventSessionFilter(collector, sessionId))
    }
}
