/*
 * Suspending callable that passes the producer scope and repository it holds to
 * ObserveInstalledAppsHelper.emitSnapshot, so a snapshot emission can be launched as a plain
 * object.
 */
package com.ralsavik.toolbox.data.repository

import com.ralsavik.toolbox.domain.model.InstalledApp
import kotlinx.coroutines.channels.ProducerScope

internal class ObserveInstalledAppsEmitCoroutine(private val producerScope: ProducerScope<List<InstalledApp>>, private val repository: InstalledAppsRepositoryImpl) {

    suspend operator fun invoke() {
        ObserveInstalledAppsHelper.emitSnapshot(producerScope, repository)
    }
}
