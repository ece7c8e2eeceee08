/*
 * Backs a Quick Settings tile that shows and toggles the PAC VPN state read from
 * ProxyPacVpnServiceHolder. updateTileState redraws the tile from the holder's running and AI
 * unlock flags when the tile starts listening, is added, or has just been told to stop. A click
 * either asks the repository to turn AI unlock off or opens the VPN permission screen. All work
 * runs as coroutines on the main thread.
 */
package com.ralsavik.toolbox.data.network

import android.graphics.drawable.Icon
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import android.util.Log
import com.ralsavik.toolbox.R
import com.ralsavik.toolbox.ui.vpn.VpnPermissionActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint
class ProxyPacVpnTileService : TileService() {
    @Inject lateinit var repository: NetworkOptimizationRepository
    /**
     * The Main dispatcher keeps qsTile reads and updateTile calls on the main thread.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main + Job())

    override fun onStartListening() {
        super.onStartListening()
        updateTileState()
    }

    override fun onClick() {
        super.onClick()
        serviceScope.launch {
            try {
                if (ProxyPacVpnServiceHolder.isRunning.value) {
                    repository.toggleAiUnlock(false)
                    // A short pause lets the holder's running flag change after the stop request;
                    // without it the tile could redraw as still active.
                    delay(300)
                    updateTileState()
                } else {
                    // Для PAC VPN запрашиваем разрешение через VpnPermissionActivity
                    val intent = VpnPermissionActivity.intent(this@ProxyPacVpnTileService, true)
                    // Collapsing the Quick Settings panel leaves the permission screen in view.
                    startActivityAndCollapse(intent)
                }
            } catch (e: Exception) {
                Log.e("ProxyPacVpnTile", "onClick failed: ${e.message}", e)
            }
        }
    }

    private fun updateTileState() {
        serviceScope.launch {
            try {
                val running = ProxyPacVpnServiceHolder.isRunning.value
                val aiUnlock = ProxyPacVpnServiceHolder.isAiUnlockActive.value
                qsTile?.apply {
                    state = if (running) Tile.STATE_ACTIVE else Tile.STATE_INACTIVE
                    label = "Сетевое соединение"
                    // Subtitle is only set on Android Q and up; running with AI unlock wins over
                    // plain running, and anything not running shows as disconnected.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        subtitle = when {
                            running && aiUnlock -> "Трафик перенаправлен"
                            running -> "VPN активно"
                            else -> "Отключено"
                        }
                    }
                    icon = Icon.createWithResource(applicationContext, R.drawable.ic_launcher_foreground)
                    updateTile()
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun onTileAdded() {
        super.onTileAdded()
        updateTileState()
    }

    override fun onTileRemoved() {
        super.onTileRemoved()
    }
}
