/*
 * Broadcast receiver that, for every broadcast it gets, launches a coroutine in scope running
 * ObserveInstalledAppsOnReceiveCoroutine against producerScope. Both context and intent are
 * ignored, so any broadcast it is registered for triggers a new emission.
 */
package com.ralsavik.toolbox.data.repository

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ralsavik.toolbox.domain.model.InstalledApp
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ProducerScope

class ObserveInstalledAppsReceiver(private val scope: ProducerScope<List<InstalledApp>>, private val producerScope: ProducerScope<List<InstalledApp>>, private val repository: InstalledAppsRepositoryImpl) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        scope.launch { ObserveInstalledAppsOnReceiveCoroutine(producerScope, repository).invoke() }
    }
}
