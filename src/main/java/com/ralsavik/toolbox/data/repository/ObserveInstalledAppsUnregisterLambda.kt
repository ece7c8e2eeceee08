/*
 * Cleanup callable that unregisters the given receiver from the repository's context. Because
 * runCatching swallows any exception, calling it a second time does not throw.
 */
package com.ralsavik.toolbox.data.repository

import com.ralsavik.toolbox.domain.model.InstalledApp
import kotlinx.coroutines.channels.ProducerScope

internal class ObserveInstalledAppsUnregisterLambda(private val producerScope: ProducerScope<List<InstalledApp>>, private val repository: InstalledAppsRepositoryImpl, private val receiver: ObserveInstalledAppsReceiver) : () -> Unit {
    override fun invoke() {
        runCatching { repository.context.unregisterReceiver(receiver) }
    }
}
