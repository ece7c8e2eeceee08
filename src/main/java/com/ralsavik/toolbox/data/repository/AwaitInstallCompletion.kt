/*
 * Waits for a package install session to finish by racing three coroutines: the installer event
 * for the session, a polling check that the installed version code changed, and a timeout.
 * Whichever finishes first decides the outcome, and the other two are cancelled. On timeout, one
 * last version-code read decides success. Each path ends in a single finalizeResult call carrying
 * the success flag.
 */
package com.ralsavik.toolbox.data.repository

import android.content.pm.PackageInstaller
import android.util.Log
import com.ralsavik.toolbox.data.install.InstallEvent
import com.ralsavik.toolbox.domain.model.PackageBundle
import com.ralsavik.toolbox.domain.model.PackageManifest
import com.ralsavik.toolbox.domain.repository.InstallProgress
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.selects.select

private const val TAG = "PackageRepositoryImpl"

/**
 * Suspends until an outcome is known; completionGuard, producer, installBundle and sessionCopyDir
 * are not read here, only forwarded to finalizeResult.
 */
internal suspend fun awaitInstallCompletion(
    repository: PackageRepositoryImpl,
    manifest: PackageManifest,
    initialVersionCode: Long?,
    sessionId: Int,
    expectedVersionCode: Long,
    timeoutMs: Long,
    completionGuard: AtomicBoolean,
    producer: ProducerScope<InstallProgress>,
    installBundle: PackageBundle,
    sessionCopyDir: File?
) {
    Log.d(TAG, "Waiting for install completion (event or manual detection)...")
    
    // First of: installer event, manual detection or timeout
    val event = coroutineScope {
        val eventDef = async {
            repository.awaitInstallEvent(sessionId)
        }
        
        val manualDetectDef = async {
            // Manual detection: wait a bit, then check if version code changed
            kotlinx.coroutines.delay(15_000) // Minimum 15 seconds
            repository.waitForVersionCodeChange(
                packageName = manifest.packageName,
                initialVersionCode = initialVersionCode,
                expectedVersionCode = expectedVersionCode,
                delayMillis = 2000
            )
            // Report a synthetic success event
            InstallEvent(sessionId, PackageInstaller.STATUS_SUCCESS, null)
        }
        
        val timeoutDef = async {
            kotlinx.coroutines.delay(timeoutMs)
            // A null result stands for the timeout; the check below treats it as the absence of a
            // signal.
            null
        }
        
        // Race between event, manual detection, and timeout
        select {
            eventDef.onAwait { it }
            manualDetectDef.onAwait { it }
            timeoutDef.onAwait { null }
        }.also {
            // Cancel remaining deferreds
            eventDef.cancelAndJoin()
            manualDetectDef.cancelAndJoin()
            timeoutDef.cancelAndJoin()
        }
    }
    
    if (event == null) {
        // Timeout - do final check
        Log.e(TAG, "No completion signal within timeout, performing final package check...")
        val currentVc = repository.installedVersionCodeOrNull(manifest.packageName)
        // For example, initial 41 and now 42 counts as success, and so does initial null with now
        // 42; still 41, or no package installed, counts as failure.
        val success = currentVc != null && currentVc != initialVersionCode
        
        if (success) {
            Log.d(TAG, "VersionCode changed ($initialVersionCode -> $currentVc), marking success")
            finalizeResult(completionGuard, producer, manifest, repository, installBundle, sessionCopyDir, true)
        } else {
            Log.e(TAG, "Package state unchanged after timeout (vc=$currentVc)")
            finalizeResult(
                completionGuard, producer, manifest, repository, installBundle, sessionCopyDir,
                success = false,
                message = "Не удалось получить ответ от системного установщика"
            )
        }
    } else {
        // Got event (or manual detection success)
        Log.d(TAG, "Install completion signal received: status=${event.status}, message=${event.message}")
        
        // A synthetic manual-detection event always carries STATUS_SUCCESS and a null message.
        // Real installer events may carry any status, which is also passed on as rawStatus.
        val success = event.status == PackageInstaller.STATUS_SUCCESS
        finalizeResult(
            completionGuard, producer, manifest, repository, installBundle, sessionCopyDir,
            success = success,
            message = event.message,
            rawStatus = event.status
        )
    }
}
