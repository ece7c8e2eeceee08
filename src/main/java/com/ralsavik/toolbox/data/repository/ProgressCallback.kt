/*
 * Turns PackageInstaller session events for one session id into install progress. Progress updates
 * fill the last tenth of the overall bar. The finish event goes to finalizeResult with a
 * completion guard shared with the other finish paths, so at most one result is reported. The
 * other callbacks only log.
 */
package com.ralsavik.toolbox.data.repository

import android.content.pm.PackageInstaller
import android.util.Log

import com.ralsavik.toolbox.domain.model.PackageBundle
import com.ralsavik.toolbox.domain.model.PackageManifest
import com.ralsavik.toolbox.domain.repository.InstallProgress

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.channels.ProducerScope

/** SessionCallback implementation for tracking session progress and finish. */
class ProgressCallback internal constructor(
    private val sessionId: Int,
    private val scope: ProducerScope<InstallProgress>,
    private val completionGuard: AtomicBoolean,
    private val manifest: PackageManifest,
    private val repository: PackageRepositoryImpl,
    private val installBundle: PackageBundle,
    private val sessionCopyDir: File?,
) : PackageInstaller.SessionCallback() {
    override fun onCreated(id: Int) {
        Log.d("PackageRepositoryImpl", "SessionCallback.onCreated: $id")
    }

    override fun onBadgingChanged(id: Int) {
        Log.d("PackageRepositoryImpl", "SessionCallback.onBadgingChanged: $id")
    }

    override fun onActiveChanged(id: Int, active: Boolean) {
        Log.d("PackageRepositoryImpl", "SessionCallback.onActiveChanged: id=$id, active=$active")
    }

    override fun onProgressChanged(id: Int, progress: Float) {
        // The callback receives events for every session of this installer, so events for other
        // ids are dropped.
        if (id != sessionId) return
        Log.d("PackageRepositoryImpl", "SessionCallback.onProgressChanged: id=$id, progress=$progress")
        // Maps raw progress into 0.9..1.0; for example, 0.5 gives 0.9 + 0.05 = 0.95, and
        // out-of-range values are clamped first.
        val pct = 0.9f + progress.coerceIn(0f, 1f) * 0.1f
        // The label threshold tests the raw, unclamped progress.
        val label = if (progress < 0.8f) "Проверка целостности..." else "Финализация..."
        // trySend does not suspend inside this non-suspending callback; if the channel is closed,
        // the update is simply lost.
        scope.trySend(InstallProgress.Step(label, pct))
    }

    override fun onFinished(id: Int, success: Boolean) {
        Log.d("PackageRepositoryImpl", "SessionCallback.onFinished: id=$id, success=$success, ourSessionId=$sessionId")
        // The log above runs before this filter, so finishes of unrelated sessions still show up.
        if (id != sessionId) return
        Log.d("PackageRepositoryImpl", "Our session finished via callback")
        // No message or status code is passed, so on failure mapInstallError gets nulls for both.
        // If another path already finalized, this call is ignored.
        finalizeResult(completionGuard, scope, manifest, repository, installBundle, sessionCopyDir, success)
    }
}
