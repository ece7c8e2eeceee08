/*
 * Runs one package install through the Android PackageInstaller session API and streams
 * InstallProgress values into the caller's ProducerScope. The single install method checks the
 * bundle, re-signing it first when asked. It builds session params and registers a SessionCallback
 * on the main looper. It then copies every file into a session directory, writes them into the
 * session and commits with a broadcast PendingIntent aimed at InstallStatusReceiver. The
 * callback's onFinished and a monitoring coroutine launched before the commit both get the same
 * didFinalize flag for reporting the outcome. The method then suspends in awaitClose, and its
 * cleanup abandons the session only if it was never committed.
 */
package com.ralsavik.toolbox.data.repository

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.ralsavik.toolbox.data.install.InstallStatusReceiver
import com.ralsavik.toolbox.domain.model.InstallOptions
import com.ralsavik.toolbox.domain.model.PackageBundle
import com.ralsavik.toolbox.domain.repository.InstallProgress
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch

@Suppress("DEPRECATION")
internal class PackageRepositoryImplInstallProducer(
    private val options: InstallOptions,
    private val repository: PackageRepositoryImpl,
    private val bundle: PackageBundle
) {
    /**
     * Must run inside a producer such as channelFlow. Each early exit sends Failed and closes the
     * scope, and a normal run returns only once the scope is closed.
     */
    suspend fun install(scope: ProducerScope<InstallProgress>) {
        // 0. Re-signing if autoSign is enabled
        val activeBundle = if (options.autoSign) {
            // Any throwable from re-signing, cancellation included, becomes a Failed step and
            // closes the scope with that cause, so nothing after this point runs on the unsigned
            // bundle.
            try {
                scope.trySend(InstallProgress.Step("Переподписываем APK...", 0.05f))
                val reSignedBundle = repository.reSignBundle(bundle, options.signingConfig)
                scope.trySend(InstallProgress.Step("Подпись обновлена", 0.12f))
                reSignedBundle
            } catch (t: Throwable) {
                scope.trySend(InstallProgress.Failed("Не удалось переподписать APK: ${t.message}"))
                scope.close(t)
                return
            }
        } else {
            bundle
        }

        // A bundle without a parsed manifest cannot be installed because the session needs its
        // package name and version code.
        val manifest = activeBundle.manifest ?: run {
            scope.trySend(InstallProgress.Failed("Отсутствует AndroidManifest.xml"))
            scope.close()
            return
        }
        if (activeBundle.files.isEmpty()) {
            scope.trySend(InstallProgress.Failed("Пакет не содержит APK-файлов"))
            scope.close()
            return
        }
        // At least one file must be flagged isBase. Files that are all splits are rejected here,
        // before any session is created.
        if (activeBundle.files.none { it.isBase }) {
            scope.trySend(InstallProgress.Failed("Не удалось определить base-APK в пакете"))
            scope.close()
            return
        }

        // An ABI mismatch only produces a warning step and a log line; the install goes on.
        repository.checkAbiCompatibility(activeBundle)?.let { warning ->
            Log.w("PackageRepositoryImpl", warning)
            scope.trySend(InstallProgress.Step(warning, 0.08f))
        }

        val packageInstaller = repository.context.packageManager.packageInstaller
        // Negative sizes count as zero. For sizes 10, -1 and 5 the total is 15. When every size is
        // unknown the total is 0 and setSize is skipped.
        val totalSize = activeBundle.files.sumOf { it.sizeBytes.coerceAtLeast(0L) }
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
            setAppPackageName(manifest.packageName)
            if (totalSize > 0) setSize(totalSize)
            setInstallLocation(PackageInfo.INSTALL_LOCATION_AUTO)
            // If the base path cannot be turned into a file Uri, the originating Uri is simply
            // left unset.
            activeBundle.baseApkPath?.let { path ->
                runCatching { Uri.fromFile(File(path)) }.getOrNull()?.let { uri ->
                    setOriginatingUri(uri)
                }
            }
            setInstallReason(PackageManager.INSTALL_REASON_USER)
            // setPackageSource exists only from API 34, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                setPackageSource(PackageInstaller.PACKAGE_SOURCE_LOCAL_FILE)
            }
        }

        var session: PackageInstaller.Session? = null
        var monitorJob: Job? = null
        var progressCallback: PackageInstaller.SessionCallback? = null
        var sessionDir: File? = null
        // didFinalize is handed to both finalizeResult and the monitoring job. sessionCommitted
        // decides whether the cleanup in awaitClose abandons the session.
        val didFinalize = AtomicBoolean(false)
        val sessionCommitted = AtomicBoolean(false)

        try {
            val sessionId = packageInstaller.createSession(params)
            Log.d("PackageRepositoryImpl", "Created install session: $sessionId for ${manifest.packageName}")

            // sessionDir is a captured var, so the lambda reads its value at call time and sees
            // the directory assigned later in this block.
            val finalizeResult: (success: Boolean, message: String?, statusCode: Int?) -> Unit =
                { success, message, statusCode ->
                    finalizeResult(didFinalize, scope, manifest, repository, activeBundle, sessionDir, success, message, statusCode)
                }

            val callback = object : PackageInstaller.SessionCallback() {
                override fun onCreated(id: Int) {
                    Log.d("PackageRepositoryImpl", "Session callback: onCreated($id) vs active($sessionId)")
                }
                override fun onBadgingChanged(id: Int) {
                    Log.d("PackageRepositoryImpl", "Session callback: onBadgingChanged($id) vs active($sessionId)")
                }
                override fun onProgressChanged(id: Int, progress: Float) {
                    Log.d("PackageRepositoryImpl", "Session callback: onProgressChanged($id, $progress) vs active($sessionId)")
                    // A registered callback hears about every session of the installer, so events
                    // for other ids are dropped.
                    if (id != sessionId) {
                        Log.d("PackageRepositoryImpl", "Ignoring progress for different session: $id")
                        return
                    }
                    // Maps installer progress 0..1 onto 0.15..0.9 of the overall bar. For example,
                    // 0.5 becomes 0.15 + 0.375 = 0.525.
                    val scaled = 0.15f + (progress * 0.75f)
                    Log.d("PackageRepositoryImpl", "Installer progress for session $id: $progress, scaled: $scaled")
                    scope.trySend(
                        InstallProgress.Step(
                            label = "Установка ${manifest.packageName}",
                            progress = scaled
                        )
                    )
                }

                override fun onActiveChanged(id: Int, active: Boolean) {
                    Log.d("PackageRepositoryImpl", "Session callback: onActiveChanged($id, $active) vs active($sessionId)")
                }

                override fun onFinished(id: Int, success: Boolean) {
                    Log.d("PackageRepositoryImpl", "Session callback: onFinished($id, $success) vs active($sessionId)")
                    if (id != sessionId) {
                        Log.d("PackageRepositoryImpl", "Finished signal for different session: $id")
                        return
                    }
                    Log.d("PackageRepositoryImpl", "Session $id finished with callback: success=$success")
                    // The callback has no installer status code, so null is passed.
                    finalizeResult(success, if (success) "Сессия установки завершена" else "Установка не завершена", null)
                }
            }
            progressCallback = callback

            val mainHandler = Handler(Looper.getMainLooper())
            Log.d("PackageRepositoryImpl", "Registering session callback")
            // Registration is posted to the main looper, and this thread blocks on the latch until
            // it has run. This puts the callback in place before the session is opened and
            // written.
            val callbackRegistered = CountDownLatch(1)
            mainHandler.post {
                packageInstaller.registerSessionCallback(callback, mainHandler)
                Log.d("PackageRepositoryImpl", "Session callback registered")
                callbackRegistered.countDown()
            }
            callbackRegistered.await()

            session = packageInstaller.openSession(sessionId)
            Log.d("PackageRepositoryImpl", "Session opened successfully")

            // IMPORTANT: pre-materialize ALL files and write them to session before committing.
            Log.d("PackageRepositoryImpl", "Pre-materializing ${activeBundle.files.size} files before installation...")
            scope.trySend(InstallProgress.Step("Подготовка файлов...", 0.1f))

            // Every file is materialized before anything is written, so a missing or unreadable
            // source throws into the catch block before the session gets any data.
            val materializedFiles = activeBundle.files.mapIndexed { idx, file ->
                Log.d("PackageRepositoryImpl", "Materializing file ${idx + 1}/${activeBundle.files.size}: ${file.displayName}")
                val materialized = repository.materializeFile(file)
                Log.d("PackageRepositoryImpl", "  -> ${materialized.localPath}, size=${materialized.sizeBytes}")
                materialized
            }

            // Copy all files to a single session copy directory.
            sessionDir = repository.createSessionCopyDir()
            Log.d("PackageRepositoryImpl", "Created session copy dir: ${sessionDir.absolutePath}")
            // The !! is needed because sessionDir is a var captured by a lambda, and Kotlin will
            // not smart-cast it.
            val sessionFiles = materializedFiles.mapIndexed { idx, file ->
                repository.copyToSessionDir(file, sessionDir!!, idx)
            }

            Log.d("PackageRepositoryImpl", "All ${sessionFiles.size} files materialized, starting session write...")

            sessionFiles.forEachIndexed { index, file ->
                val fraction = 0.2f + (index.toFloat() / sessionFiles.size.coerceAtLeast(1)) * 0.6f
                scope.trySend(
                    InstallProgress.Step(
                        label = "Передача ${file.displayName}",
                        progress = fraction
                    )
                )
                Log.d("PackageRepositoryImpl", "Writing file ${index + 1}/${sessionFiles.size}: ${file.displayName}")
                repository.writeFileToSession(session, file)
            }

            Log.d("PackageRepositoryImpl", "All files written to session")
            scope.trySend(InstallProgress.Step("Завершение установки...", 0.9f))

            // The session id rides in the intent so the receiver can tell which session the status
            // belongs to.
            val intentReceiver = Intent(repository.context, InstallStatusReceiver::class.java).apply {
                action = InstallStatusReceiver.ACTION_INSTALL_COMMIT
                putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId)
            }
            Log.d("PackageRepositoryImpl", "Creating pending intent for session $sessionId")
            // Using sessionId as the request code gives each session its own PendingIntent.
            // FLAG_MUTABLE lets the system add status extras when it fires the broadcast.
            val pendingIntent = PendingIntent.getBroadcast(
                repository.context,
                sessionId,
                intentReceiver,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )

            // This is read before the commit so the monitor can compare it with the version
            // installed afterwards.
            val initialVersionCode = repository.installedVersionCodeOrNull(manifest.packageName)
            val expectedVersionCode = manifest.versionCode
            Log.d("PackageRepositoryImpl", "Starting result monitoring job (initialVc=$initialVersionCode, expectedVc=$expectedVersionCode)")
            // The monitor is launched before the commit so it is already running when the
            // installer acts. It runs in the producer scope, so closing the scope ends it.
            monitorJob = scope.launch {
                awaitInstallCompletion(
                    repository = repository,
                    manifest = manifest,
                    initialVersionCode = initialVersionCode,
                    sessionId = sessionId,
                    expectedVersionCode = expectedVersionCode,
                    timeoutMs = 5 * 60 * 1000L, // 5 minutes
                    completionGuard = didFinalize,
                    producer = scope,
                    installBundle = activeBundle,
                    sessionCopyDir = sessionDir
                )
            }

            Log.d("PackageRepositoryImpl", "Committing session $sessionId")
            session.commit(pendingIntent.intentSender)
            // This is set only after commit returns. If commit throws, the flag stays false and
            // the catch block abandons the session.
            sessionCommitted.set(true)
            Log.d("PackageRepositoryImpl", "Session committed successfully")

            // Suspends until the scope is closed or cancelled, either by a finalize path or by the
            // collector, and then runs this cleanup once.
            scope.awaitClose {
                Log.d("PackageRepositoryImpl", "awaitClose called, cleaning up session and callbacks")
                monitorJob?.cancel()
                if (sessionCommitted.get()) {
                    // Session was committed - keep it without callback, don't abandon
                    Log.d("PackageRepositoryImpl", "Session committed - keeping open without callback")
                    // The callback was registered on the main looper, so it is unregistered there
                    // too. Failures are ignored.
                    progressCallback?.let { Handler(Looper.getMainLooper()).post { runCatching { packageInstaller.unregisterSessionCallback(it) } } }
                } else {
                    // Session not committed yet - safe to abandon
                    Log.d("PackageRepositoryImpl", "Session not committed - safe to abandon")
                    progressCallback?.let {
                        scope.launch {
                            val looper = Handler(Looper.getMainLooper())
                            looper.post {
                                runCatching { packageInstaller.unregisterSessionCallback(it) }
                            }
                        }
                    }
                    // Abandoning releases the uncommitted session and the data written into it.
                    runCatching { session?.abandon() }
                }
            }
        } catch (throwable: Throwable) {
            // On the JVM, coroutine cancellation arrives as this exception type. It closes the
            // scope quietly, without a Failed step or a log entry.
            if (throwable is CancellationException) {
                Log.d("PackageRepositoryImpl", "Install flow cancelled (normal)")
                scope.close(throwable)
                return
            }
            Log.e("PackageRepositoryImpl", "Installation error", throwable)
            // The session and callback are released before the failure is reported.
            runCatching { session?.abandon() }
            progressCallback?.let { Handler(Looper.getMainLooper()).post { runCatching { packageInstaller.unregisterSessionCallback(it) } } }
            // FileNotFoundException must be tested before IOException because it is a subclass and
            // would otherwise get the generic read-error text.
            val message = when (throwable) {
                is FileNotFoundException -> throwable.message ?: "Файл не найден"
                is IOException -> "Ошибка чтения файла: ${throwable.message}"
                else -> throwable.localizedMessage ?: "Ошибка установки"
            }
            scope.trySend(InstallProgress.Failed(message))
            // The failure is recorded in the operation log with the package name and the same
            // message the collector receives.
            repository.operationLogger.logInstallResult(manifest.packageName, false, message)
            scope.close()
        }
    }
}
