/*
 * Tears down the install session when the install flow closes. It first unregisters the progress
 * callback on the main thread and blocks the calling thread until that has run. It then cancels
 * the result waiter and abandons the session if it was never committed. Finally it closes the
 * session. The job and session slots and the commit flag are read here, so they hold whatever was
 * stored there when the flow closed.
 */
package com.ralsavik.toolbox.data.repository

import android.content.pm.PackageInstaller
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.ralsavik.toolbox.domain.repository.InstallProgress

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope

/** Cleanup run when the install flow closes. */
internal class FlowCloseCleanup(
    private val resultJob: kotlin.jvm.internal.Ref.ObjectRef<Job?>,
    private val sessionCommitted: AtomicBoolean,
    private val scope: ProducerScope<InstallProgress>,
    private val installer: PackageInstaller,
    private val progressCallback: PackageInstaller.SessionCallback,
    private val session: kotlin.jvm.internal.Ref.ObjectRef<PackageInstaller.Session?>,
) : () -> Unit {
    override fun invoke() {
        Log.d("PackageRepositoryImpl", "Install flow closing, cleaning up...")
        // Unregister callback on main thread and wait until it is done
        val latch = CountDownLatch(1)
        Handler(Looper.getMainLooper()).post {
            installer.unregisterSessionCallback(progressCallback)
            Log.d("PackageRepositoryImpl", "Session callback unregistered")
            latch.countDown()
        }
        // Waits so the callback is gone before the job is cancelled and the session is abandoned
        // or closed.
        latch.await()
        // Cancel the result waiter
        resultJob.element?.cancel()
        // Abandon session if not yet committed
        if (!sessionCommitted.get()) {
            // The safe call yields null without throwing when no session was stored, so this
            // success log also prints in that case.
            runCatching { session.element?.abandon() }
                .onSuccess { Log.d("PackageRepositoryImpl", "Pre-commit session abandoned on flow close") }
        }
        // Close session
        runCatching { session.element?.close() }
        // Reached even if abandon or close threw, since runCatching swallows both failures.
        Log.d("PackageRepositoryImpl", "Cleanup complete")
    }
}
