package com.ralsavik.toolbox.data.network

import android.util.Log
import com.ralsavik.toolbox.domain.model.ProxyConfig
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Service wrapper to load PAC configuration once.
 * Retries on failure to handle network readiness timing issues.
 */
@Singleton
class ProxyPacService @Inject constructor() {
    
    companion object {
        private const val TAG = "ProxyPacService"
    }
    
    // Retry configuration
    private val retryDelays = listOf(0L, 750L, 1500L) // immediate, 750ms, 1.5s
    
    /**
     * Loads PAC configuration and returns ProxyConfig.
     * Retries multiple times with delays to handle network startup timing.
     */
    suspend fun loadProxyConfig(): Result<ProxyConfig> = withContext(Dispatchers.IO) {
        Log.d(TAG, "loadProxyConfig() called")
        
        val manager = PacProxyManager()
        
        for ((index, delayMs) in retryDelays.withIndex()) {
            Log.d(TAG, "Attempt ${index + 1}/${retryDelays.size}")
            delay(delayMs)
            
            val success = manager.loadPacFile()
            
            // Built-in fallback domains are taken only once the last attempt has failed too.
            if (success && manager.getDomainPatterns().isNotEmpty() && (!manager.isFallbackMode || index == retryDelays.lastIndex)) {
                val config = ProxyConfig(
                    proxyHost = manager.proxyHost,
                    proxyPort = manager.proxyPort,
                    domainPatterns = manager.getDomainPatterns().map { it.pattern }
                )
                Log.d(TAG, "PAC loaded: ${config.proxyHost}:${config.proxyPort}, patterns=${config.domainPatterns.size}")
                return@withContext Result.success(config)
            }
            
            Log.w(TAG, "Attempt ${index + 1} failed")
        }
        
        // All attempts failed
        Log.e(TAG, "All attempts failed!")
        Result.failure(Exception("Не удалось загрузить PAC конфигурацию"))
    }
}
