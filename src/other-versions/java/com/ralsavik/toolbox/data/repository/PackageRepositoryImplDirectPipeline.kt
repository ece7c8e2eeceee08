package com.ralsavik.toolbox.data.repository

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import androidx.core.content.ContextCompat
import com.ralsavik.toolbox.domain.model.CompatibilityStatus
import com.ralsavik.toolbox.domain.model.InstallOptions
import com.ralsavik.toolbox.domain.model.ObbFile
import com.ralsavik.toolbox.domain.model.ObbType
import com.ralsavik.toolbox.domain.model.PackageBundle
import com.ralsavik.toolbox.domain.model.PackageFile
import com.ralsavik.toolbox.domain.model.PackageKind
import com.ralsavik.toolbox.domain.model.PackageManifest
import com.ralsavik.toolbox.domain.model.SigningConfig
import com.ralsavik.toolbox.domain.model.SigningInfo
import com.ralsavik.toolbox.domain.repository.InstallProgress
import com.ralsavik.toolbox.domain.repository.InstallStage
import com.ralsavik.toolbox.domain.repository.PackageRepository
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import org.apache.commons.io.FileUtils
import org.json.JSONObject


/**
 * PackageRepositoryImpl's other analyse/compatibility/install pipeline: the bodies that stood in the class
 * itself, written against another shape of the domain (PackageBundle.baseArtifactUri/signatureMismatch,
 * ObbType, InstallStage, CompatibilityStatus with SDK fields, OperationLogger.startOperation/addStep), with
 * its own status receiver registered at run time. The version's pipeline is the one in
 * PackageRepositoryImplAnalyze/CheckCompatibility/InstallProducer and UnpackBundle, which the class calls;
 * nothing calls these bodies and they need more than small mends to compile, so they stay out of the build.
 */
internal class PackageRepositoryImplDirectPipeline {
    override suspend fun analyze(uri: Uri): PackageBundle = withContext(Dispatchers.IO) {
        operationLogger.startOperation("Analyze Package")

        try {
        // Copy URI to temp directory, extract if needed, analyze
        val resolvedUri = resolveDownloadsMsf(uri)
        // The name comes from the provider's DISPLAY_NAME, else the last path segment, else
        // "package.apk", and is sanitized because it becomes a file name in tempDir.
        val displayName = sanitizeFileName(
            context.contentResolver.query(resolvedUri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
                ?: resolvedUri.lastPathSegment
                ?: "package.apk"
        )

        // Show progress: Copying to cache
        operationLogger.addStep(
            stage = "COPYING",
            message = "Копирую файл в кеш...",
            level = ProcessingLevel.INFO
        )

        // Step 1: Determine what kind of package this is
        val kind = detectKind(displayName)

        // Step 2: Copy URI to temp directory
        val importRoot = selectImportRoot(0L)
        val sessionId = UUID.randomUUID().toString()
        // A random directory per call keeps concurrent analyses from writing over each other's
        // files.
        val tempDir = File(importRoot, "analyze_$sessionId").apply { mkdirs() }

        val originalFiles = mutableListOf<PackageFile>()
        var basePath: File? = null
        var manifestJson: JSONObject? = null
        val obbFiles = mutableListOf<ObbFile>()
        val notes = mutableListOf("Файл распакован в кеш для анализа и установки")

        when (kind) {
            PackageKind.APK -> {
                // Single APK: just copy to temp directory
                val tempApkFile = File(tempDir, displayName)

                operationLogger.addStep(
                    stage = "COPYING",
                    message = "Копирую APK из $displayName"
                )

                context.contentResolver.openInputStream(resolvedUri)?.use { input ->
                    tempApkFile.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }

                originalFiles.add(
                    PackageFile(
                        displayName = displayName,
                        sizeBytes = tempApkFile.length(),
                        uri = Uri.EMPTY,
                        localPath = tempApkFile.absolutePath
                    )
                )
                basePath = tempApkFile
            }

            else -> {
                // Bundle: copy and extract
                val tempBundleFile = File(tempDir, displayName)

                operationLogger.addStep(
                    stage = "COPYING",
                    message = "Копирую bundle $displayName"
                )

                context.contentResolver.openInputStream(resolvedUri)?.use { input ->
                    tempBundleFile.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }

                // Extract bundle to temp directory
                val extraction = unpackBundle(kind, tempBundleFile, tempDir)
                originalFiles.addAll(extraction.files)
                basePath = extraction.basePath
                manifestJson = extraction.manifestJson
                obbFiles.addAll(extraction.obbFiles)
                notes.addAll(extraction.notes)

                // Delete archive after extraction
                if (tempBundleFile.exists()) {
                    // The extracted PackageFiles still carry archivePath pointing at this deleted
                    // archive. They stay usable only because materializeFile and ensureLocalFile
                    // check localPath first.
                    tempBundleFile.delete()
                }
            }
        }

        // Step 3: Analyze the extracted/copied files
        val files = originalFiles.map { materializeFile(it) }

        // Negative sizes, meaning unknown, are counted as 0 so they cannot reduce the total.
        val totalSizeBytes = files.sumOf { it.sizeBytes.coerceAtLeast(0L) }

        // Create manifest from the base file or the bundle's manifest
        val manifest = parseManifest(
            baseArtifact = basePath,
            manifestJson = manifestJson
        ) ?: run {
            // Create a basic manifest from file info
            PackageManifest(
                packageName = displayName.substringBeforeLast('.'),
                versionName = "Unknown",
                versionCode = 0L,
                minSdk = 0,
                targetSdk = Build.VERSION.SDK_INT,
                splitNames = emptyList(),
                permissions = emptyList()
            )
        }

        // Step 4: Get signature info from the base APK
        val signature = readArchiveSignature(basePath)

        operationLogger.addStep(
            stage = "SUCCESS",
            message = "Файл распакован в кеш",
            fileInfo = "${files.size} файлов"
        )

        val bundle = PackageBundle(
            kind = kind,
            baseArtifactUri = basePath?.let { Uri.fromFile(it) } ?: Uri.EMPTY,
            files = files,
            manifest = manifest,
            obbFiles = obbFiles,
            signature = signature,
            signatureMismatch = null,
            abiCompatibilityWarning = null,
            totalSizeBytes = totalSizeBytes,
            notes = notes
        )

        operationLogger.endOperation(success = true)

        bundle
        } catch (error: Exception) {
            operationLogger.addStep(
                stage = "ERROR",
                message = "Анализ завершился с ошибкой: ${error.message}",
                level = ProcessingLevel.ERROR
            )
            operationLogger.endOperation(success = false)
            throw error
        }
    }

    override suspend fun checkCompatibility(bundle: PackageBundle): CompatibilityStatus =
        withContext(Dispatchers.Default) {
            val warnings = mutableListOf<String>()
            bundle.signatureMismatch?.let { warnings += it }
            bundle.abiCompatibilityWarning?.let { warnings += it }
            val deviceSdk = Build.VERSION.SDK_INT
            if (bundle.manifest.minSdk > deviceSdk) {
                warnings += "APK требует Android SDK ${bundle.manifest.minSdk}, а устройство на $deviceSdk"
            }
            CompatibilityStatus(
                minSdk = bundle.manifest.minSdk,
                targetSdk = bundle.manifest.targetSdk,
                deviceSdk = deviceSdk,
                satisfiesMinSdk = bundle.manifest.minSdk <= deviceSdk,
                satisfiesTargetSdk = bundle.manifest.targetSdk >= 26,
                signatureMatches = bundle.signatureMismatch.isNullOrBlank(),
                missingArtifacts = emptyList(),
                warnings = warnings
            )
        }

    override suspend fun install(
        bundle: PackageBundle,
        options: InstallOptions
    ): Flow<InstallProgress> = callbackFlow {
        operationLogger.startOperation("Install Package")
        send(InstallProgress(InstallStage.PREPARING, null, "Готовимся к установке"))

        val packageInstaller = context.packageManager.packageInstaller
        val statusAction = "${context.packageName}.INSTALL_STATUS"
        var sessionId = -1

        // Receives the commit result reported by PackageInstaller
        val statusReceiver = object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context, intent: Intent) {
                // The receiver is registered before the session exists, so sessionId is still -1
                // then. Broadcasts for any other session id are ignored, and so is a broadcast
                // that carries no session extra.
                if (intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1) != sessionId) return
                when (val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)) {
                    // The system wants the user to confirm. The confirmation activity is started
                    // from the injected Context, not an Activity, so it needs
                    // FLAG_ACTIVITY_NEW_TASK. The flow stays open, and the final SUCCESS or
                    // failure status comes in a later broadcast to this receiver.
                    PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                        @Suppress("DEPRECATION")
                        val confirmIntent = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
                        if (confirmIntent != null) {
                            confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(confirmIntent)
                        }
                    }
                    PackageInstaller.STATUS_SUCCESS -> {
                        operationLogger.endOperation(success = true)
                        trySend(InstallProgress(InstallStage.COMPLETED, 100, "Установка завершена"))
                        close()
                    }
                    else -> {
                        val errorMessage = mapInstallError(
                            intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE),
                            status
                        )
                        operationLogger.addStep(
                            stage = "ERROR",
                            message = "Установка завершилась с ошибкой: $errorMessage",
                            level = ProcessingLevel.ERROR
                        )
                        operationLogger.endOperation(success = false)
                        trySend(InstallProgress(InstallStage.FAILED, null, errorMessage))
                        close()
                    }
                }
            }
        }

        val progressCallback = object : PackageInstaller.SessionCallback() {
            override fun onCreated(id: Int) {
            }

            override fun onBadgingChanged(id: Int) {
            }

            override fun onActiveChanged(id: Int, active: Boolean) {
            }

            override fun onProgressChanged(id: Int, progress: Float) {
                if (id != sessionId) return
                // progress arrives as a fraction from 0 to 1, so 0.427 becomes 42 (truncated, not
                // rounded).
                val value = (progress * 100).toInt()
                Log.d("Progress", "Installing... $value%")
                // trySend does not suspend, which matters on the main-looper callback thread. An
                // update that cannot be buffered is dropped rather than blocking.
                trySend(InstallProgress(InstallStage.INSTALLING, value, "Установка $value%"))
            }

            override fun onFinished(id: Int, success: Boolean) {
            }
        }

        // Both the receiver and the callback are registered before the session is created and
        // committed, so an early result or progress event is not lost. The status intent names
        // this package explicitly, so an unexported receiver still gets it.
        ContextCompat.registerReceiver(
            context,
            statusReceiver,
            IntentFilter(statusAction),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        packageInstaller.registerSessionCallback(progressCallback, Handler(Looper.getMainLooper()))

        try {
            val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
            sessionId = packageInstaller.createSession(params)

            packageInstaller.openSession(sessionId).use { currentSession ->
                // Step 1: Write files into the session
                operationLogger.addStep(
                    stage = "COPYING",
                    message = "Начало установки"
                )

                bundle.files.forEach {
                    writeFileToSession(currentSession, it)
                }

                // Step 2: Commit session to Android system
                operationLogger.addStep(
                    stage = "INSTALLING",
                    message = "Отправляю установку в Android"
                )

                val statusIntent = Intent(statusAction).setPackage(context.packageName)
                // On Android S and later the PendingIntent must be mutable, because
                // PackageInstaller fills in the status and session id extras when it sends it; an
                // immutable intent would arrive without them. Using sessionId as the request code
                // gives each session its own PendingIntent.
                val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
                val pendingIntent = PendingIntent.getBroadcast(context, sessionId, statusIntent, flags)
                currentSession.commit(pendingIntent.intentSender)
            }
        } catch (err: Exception) {
            // Only a session that was actually created is abandoned. Abandon failures are
            // swallowed so the original error is the one reported.
            if (sessionId != -1) {
                runCatching { packageInstaller.abandonSession(sessionId) }
            }
            val errorMessage = mapInstallError(err.message, null)
            operationLogger.addStep(
                stage = "ERROR",
                message = "Установка завершилась с ошибкой: $errorMessage",
                level = ProcessingLevel.ERROR
            )
            operationLogger.endOperation(success = false)

            send(InstallProgress(InstallStage.FAILED, null, errorMessage))
            // FAILED is sent first, then the channel closes with the original exception. A
            // collector gets the message and after it the error, and awaitClose still runs the
            // unregistration.
            close(err)
        }

        // This runs when the flow ends for any reason: success, failure or the collector
        // cancelling. Both registrations are undone here only, so any path that leaves the flow
        // has to end by closing the channel.
        awaitClose {
            packageInstaller.unregisterSessionCallback(progressCallback)
            context.unregisterReceiver(statusReceiver)
        }
    }.flowOn(Dispatchers.IO)

    private suspend fun unpackBundle(
        kind: PackageKind,
        archive: File,
        workDir: File
    ): BundleExtractionResult = withContext(Dispatchers.IO) {
        val extractDir = File(workDir, "extract").apply { mkdirs() }
        // The trailing separator makes the prefix check reject sibling paths such as
        // ".../extract2/x" that share the text "extract".
        val extractRoot = extractDir.canonicalPath + File.separator
        val files = mutableListOf<PackageFile>()
        val obbFiles = mutableListOf<ObbFile>()
        var manifestJson: JSONObject? = null
        val extractionNotes = mutableListOf<String>()

        // OBB names look like main.<versionCode>.<package>.obb; the last number is the versionCode
        fun obbVersionCode(fileName: String): Long =
            fileName.removeSuffix(".obb").removeSuffix(".OBB")
                .split(".")
                .lastOrNull { it.toLongOrNull() != null }
                ?.toLong()
                ?: 1L

        // The name is lowercased, then tokens equal to main or patch and all numeric tokens are
        // removed. Example: "main.1234.com.example.game.obb" gives "com.example.game", while
        // "main.5.obb" leaves nothing and returns null.
        fun obbPackageName(fileName: String): String? =
            fileName.lowercase()
                .removeSuffix(".obb")
                .split(".")
                .filterNot { it == "main" || it == "patch" || it.toLongOrNull() != null }
                .takeIf { it.isNotEmpty() }
                ?.joinToString(".")

        // Unzip the archive
        ZipFile(archive).use { zip ->
            if (kind == PackageKind.APKM) {
                // An APKM is checked before any entry is written, so a rejected archive leaves
                // nothing extracted.
                validateApkmArchive(zip)
            }
            val entries = zip.entries()
            while (entries.hasMoreElements()) {
                val entry = entries.nextElement()
                if (entry.isDirectory) continue

                val entryName = entry.name
                val targetFile = File(extractDir, entryName)
                // Entries that would land outside the extraction directory are skipped
                if (!targetFile.canonicalPath.startsWith(extractRoot)) continue
                targetFile.parentFile?.mkdirs()

                zip.getInputStream(entry).use { input ->
                    targetFile.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }

                when {
                    // Any entry whose name ends in manifest.json matches, and a later one replaces
                    // an earlier one. An OBB that comes before the manifest in zip order cannot
                    // use it as a package-name fallback.
                    entryName.endsWith("manifest.json", ignoreCase = true) -> {
                        // Parse manifest
                        manifestJson = readJsonEntry(zip, entry)
                    }
                    entryName.endsWith(".obb", ignoreCase = true) -> {
                        // OBB файл из бандла
                        val obbFileName = targetFile.name
                        val obbType = if (obbFileName.contains("patch", ignoreCase = true)) {
                            ObbType.PATCH
                        } else {
                            ObbType.MAIN
                        }

                        // Сначала пытаемся вытащить packageName из имени, затем из manifest
                        val packageName = obbPackageName(obbFileName)
                            ?: manifestJson?.optString("package_name")?.takeIf { it.isNotBlank() }
                        if (packageName != null) {
                            obbFiles += ObbFile(
                                type = obbType,
                                packageName = packageName,
                                versionCode = obbVersionCode(obbFileName),
                                fileName = obbFileName,
                                localPath = targetFile
                            )
                        } else {
                            // Не смогли определить - добавляем в notes
                            extractionNotes += "Skipped OBB '$obbFileName' — не найден пакет"
                        }
                    }
                    entryName.endsWith(".apk", ignoreCase = true) -> {
                        files += PackageFile(
                            displayName = entryName.substringAfterLast('/'),
                            sizeBytes = targetFile.length(),
                            uri = Uri.fromFile(targetFile),
                            isSplit = !entryName.contains("base.apk", ignoreCase = true),
                            archivePath = archive.path,
                            archiveEntryName = entryName,
                            localPath = targetFile.absolutePath
                        )
                    }
                }
            }
        }

        // Choose base artifact: the first non-split APK, otherwise the first APK
        val baseApk = files.firstOrNull { !it.isSplit } ?: files.firstOrNull()
        val baseApkFile = baseApk?.localPath?.let { File(it) }

        BundleExtractionResult(
            files = files,
            basePath = baseApkFile,
            manifestJson = manifestJson,
            obbFiles = obbFiles,
            notes = extractionNotes
        )
    }
}
