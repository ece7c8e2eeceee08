package com.ralsavik.toolbox.data.repository

import android.util.Log
import com.ralsavik.toolbox.domain.model.PackageBundle
import com.ralsavik.toolbox.domain.model.PackageManifest
import com.ralsavik.toolbox.domain.repository.InstallProgress
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

/**
 * Reports the one result of an install session, from the session callback, the status receiver or the
 * version check, whichever comes first: later calls find didFinalize set and are ignored.
 */
internal fun finalizeResult(
    didFinalize: AtomicBoolean,
    scope: ProducerScope<InstallProgress>,
    manifest: PackageManifest,
    repository: PackageRepositoryImpl,
    activeBundle: PackageBundle,
    sessionDir: File?,
    success: Boolean,
    message: String? = null,
    rawStatus: Int? = null,
) {
    if (didFinalize.compareAndSet(false, true)) {
        Log.d("PackageRepositoryImpl", "finalizeResult called: success=$success, message=$message, statusCode=$rawStatus")
        // Cleanup runs on IO so this can be called from the main-thread
        // callback without blocking it.
        scope.launch(Dispatchers.IO) {
            cleanupAfterFinalize(repository, activeBundle, sessionDir)
        }
        if (success) {
            Log.d("PackageRepositoryImpl", "Installation finished successfully: ${manifest.packageName}")
            scope.trySend(InstallProgress.Finished(manifest.packageName))
            repository.operationLogger.logInstallResult(manifest.packageName, true, message ?: "Установка завершена успешно")
        } else {
            val mapped = repository.mapInstallError(message, rawStatus)
            Log.e("PackageRepositoryImpl", "Installation failed: $mapped")
            scope.trySend(InstallProgress.Failed(mapped))
            repository.operationLogger.logInstallResult(manifest.packageName, false, mapped)
        }
        scope.close()
    } else {
        Log.w("PackageRepositoryImpl", "finalizeResult called again (ignored): success=$success, message=$message")
    }
}

/** Deletes the bundle files and the session copy directory after the result is finalized. */
internal fun cleanupAfterFinalize(
    repository: PackageRepositoryImpl,
    bundle: PackageBundle,
    sessionCopyDir: File?,
) {
    // Both deletions always run; the session copy directory may still be null.
    repository.cleanupBundleFiles(bundle.files)
    repository.cleanupSessionCopyDir(sessionCopyDir)
}
