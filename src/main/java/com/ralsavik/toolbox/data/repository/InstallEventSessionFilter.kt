package com.ralsavik.toolbox.data.repository

import com.ralsavik.toolbox.data.install.InstallEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Фильтр для выбора только тех событий, у которых sessionId совпадает с ожидаемым.
 */
internal class InstallEventSessionFilter(
    private val downstream: FlowCollector<InstallEvent>,
    private val sessionId: Int
) : FlowCollector<InstallEvent> {
    /**
     * Events for other sessions are dropped silently. Matching ones pass through in upstream
     * order.
     */
    override suspend fun emit(value: InstallEvent) {
        if (value.sessionId == sessionId) {
            downstream.emit(value)
        }
    }
}
