/*
 * Returns the repository's stream of installed apps without collecting it, so nothing runs until a
 * caller collects the Flow, and the call itself does not suspend.
 */
package com.ralsavik.toolbox.domain.usecase

import com.ralsavik.toolbox.domain.model.InstalledApp
import com.ralsavik.toolbox.domain.repository.InstalledAppsRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class ObserveInstalledAppsUseCase @Inject constructor(
    private val repository: InstalledAppsRepository,
) {
    operator fun invoke(): Flow<List<InstalledApp>> = repository.observeInstalledApps()
}
