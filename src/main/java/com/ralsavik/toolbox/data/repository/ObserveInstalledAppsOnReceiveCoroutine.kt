/*
 * Suspending callable that passes the same producer scope and repository to
 * ObserveInstalledAppsHelper.emitSnapshot; ObserveInstalledAppsReceiver runs it once for each
 * broadcast it receives.
 */
package com.ralsavik.toolbox.data.repository

import com.ralsavik.toolbox.domain.model.InstalledApp
import kotlinx.coroutines.channels.ProducerScope

internal class ObserveInstalledAppsOnReceiveCoroutine(private val producerScope: ProducerScope<List<InstalledApp>>, private val repository: InstalledAppsRepositoryImpl) {

    suspend operator fun invoke() {
        ObserveInstalledAppsHelper.emitSnapshot(producerScope, repository)
    }
}
