/*
 * Implements PackageRepository by handing analysis and compatibility checks to same-package
 * functions, and installation to a producer that runs inside a callbackFlow on the IO dispatcher.
 * Most of the class is helpers for those paths. They turn a PackageFile into a real file, whether
 * it comes from a local path, a zip entry or a content URI. They stage files into per-session
 * directories under filesDir, pick and purge cache import directories by free space, and read
 * manifest and signer data by parsing archives through PackageManager. They also compare
 * signatures and native ABIs and map installer failures to user messages. The only shared state is
 * on disk: cacheDir/imports, externalCacheDir/imports, cacheDir/temp_install and
 * filesDir/installer_sessions, so concurrent calls can touch the same directories. Files must be
 * materialized before they are copied to a session directory or written to a session, and cleanup
 * runs after the install.
 */
package com.ralsavik.toolbox.data.repository

import android.app.PendingIntent
import android.content.ContentUris
import android.content.Context
import android.content.Intent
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
import android.util.Log
import com.ralsavik.toolbox.domain.model.CompatibilityStatus
import com.ralsavik.toolbox.domain.model.InstallOptions
import com.ralsavik.toolbox.domain.model.ObbFile
import com.ralsavik.toolbox.domain.model.PackageBundle
import com.ralsavik.toolbox.domain.model.PackageFile
import com.ralsavik.toolbox.domain.model.PackageKind
import com.ralsavik.toolbox.domain.model.PackageManifest
import com.ralsavik.toolbox.domain.model.SigningConfig
import com.ralsavik.toolbox.domain.model.SigningInfo
import com.ralsavik.toolbox.domain.repository.InstallProgress
import com.ralsavik.toolbox.domain.repository.PackageRepository
import com.ralsavik.toolbox.data.install.InstallEvent
import com.ralsavik.toolbox.data.repository.analyze as analyzePackage
import com.ralsavik.toolbox.data.repository.checkCompatibility as checkBundleCompatibility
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import org.apache.commons.io.FileUtils
import org.json.JSONObject

/**
 * The class has no mutable fields; everything it keeps between calls lives in the directories
 * above, so repeated or parallel calls see each other's files.
 */
@Singleton
class PackageRepositoryImpl @Inject constructor(
    internal val context: Context,
    internal val operationLogger: OperationLogger,
) : PackageRepository {

    /**
     * This is the result of unpackBundle: the extracted split files and the base artifact if one
     * was chosen. The manifest JSON from archive metadata, the OBB files and the notes default to
     * empty.
     */
    internal data class BundleExtractionResult(
        val files: List<PackageFile>,
        val basePath: File?,
        val manifestJson: JSONObject? = null,
        val obbFiles: List<ObbFile> = emptyList(),
        val notes: List<String> = emptyList(),
    )

    /**
     * Both delegates call through import aliases because a member function wins over a top-level
     * function of the same name in Kotlin. Calling analyze(uri) or checkCompatibility(bundle)
     * unqualified here would recurse into these overrides.
     */
    override suspend fun analyze(uri: Uri): PackageBundle = analyzePackage(uri)

    override suspend fun checkCompatibility(bundle: PackageBundle): CompatibilityStatus = checkBundleCompatibility(bundle)

    /** The session is written and committed by [PackageRepositoryImplInstallProducer]; its status comes back through InstallStatusReceiver. */
    override suspend fun install(bundle: PackageBundle, options: InstallOptions): Flow<InstallProgress> =
        callbackFlow { PackageRepositoryImplInstallProducer(options, this@PackageRepositoryImpl, bundle).install(this) }.flowOn(Dispatchers.IO)

    /**
     * Returns the file at localPath if it is still on disk. Otherwise it extracts or copies the
     * content into cacheDir/temp_install through extractTempFile, whose failures surface as
     * FileNotFoundException.
     */
    internal fun ensureLocalFile(file: PackageFile): File {
        val localPath = file.localPath
        if (localPath != null) {
            val localFile = File(localPath)
            // A recorded path whose file has since been deleted, for example by a cleanup pass,
            // falls through to re-extraction rather than failing.
            if (localFile.exists()) {
                return localFile
            }
        }
        val materialized = extractTempFile(file)
        return materialized.localPath?.let { File(it) }
            ?: error("Не удалось извлечь файл ${file.displayName}")
    }

    /**
     * Deletes the local files of the bundle and their UUID-named temp directories.
     */
    internal fun cleanupBundleFiles(files: List<PackageFile>) {
        // One exception ends the pass for all remaining files; it is logged and not rethrown, so
        // cleanup never fails an install result.
        try {
            files.forEach { file ->
                file.localPath?.let { path ->
                    val localFile = File(path)
                    if (localFile.exists()) {
                        localFile.delete()
                        Log.d(TAG, "Deleted temp file: ${localFile.name}")
                    }
                    // The 36-character pattern of hex digits and hyphens matches the UUID strings
                    // from createSessionCopyDir. Deleting such a parent also removes sibling files
                    // of the same bundle, and later iterations then find them gone and skip them.
                    localFile.parentFile?.let { parent ->
                        // Only UUID-based temp directories are removed
                        if (parent.name.matches(Regex("[0-9a-f-]{36}")) && parent.exists()) {
                            FileUtils.deleteDirectory(parent)
                            Log.d(TAG, "Cleaned up temp directory: ${parent.name}")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to clean up temp files", e)
        }
    }

    /**
     * Clean up entire session directory
     */
    internal fun cleanupSessionCopyDir(dir: File?) {
        if (dir == null) return
        // Missing or already-deleted directories are a no-op, and deletion errors are only logged.
        runCatching {
            if (dir.exists()) {
                FileUtils.deleteDirectory(dir)
                Log.d(TAG, "Cleaned up session copy dir: ${dir.absolutePath}")
            }
        }.onFailure {
            Log.w(TAG, "Failed to clean up session dir", it)
        }
    }

    /**
     * Создаёт изолированную директорию для текущей сессии установки.
     * Автоматически очищает старые сессии (старше 2 часов).
     * Для каждой сессии используется отдельная директория с UUID.
     */
    internal fun createSessionCopyDir(): File {
        // Each call purges stale sessions first, so old directories are removed only when a new
        // session starts, never on a timer.
        val sessionsRoot = File(context.filesDir, "installer_sessions")
        sessionsRoot.mkdirs()
        purgeOldSessions(sessionsRoot)

        val sessionId = UUID.randomUUID().toString()
        val sessionDir = File(sessionsRoot, sessionId)
        sessionDir.mkdirs()
        return sessionDir
    }

    /**
     * Удаляет старые сессии, которые старше 2 часов.
     */
    private fun purgeOldSessions(sessionsRoot: File) {
        runCatching {
            // The cutoff uses the directory's own lastModified. A session directory last touched
            // three hours ago is deleted even if a file inside was written more recently without
            // adding or removing entries.
            val twoHoursAgo = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2)

            sessionsRoot.listFiles()
                ?.filter { it.isDirectory && it.lastModified() < twoHoursAgo }
                ?.forEach { oldSession ->
                    try {
                        // The size is measured before deletion only so the log can report the
                        // space freed.
                        val size = FileUtils.sizeOfDirectory(oldSession)
                        FileUtils.deleteDirectory(oldSession)
                        Log.d(TAG, "Purged old session: ${oldSession.name}, freed ${size.toMegabytes()}MB")
                    } catch (e: Exception) {
                        Log.w(TAG, "Failed to delete old session ${oldSession.name}: ${e.message}")
                    }
                }
        }.onFailure {
            Log.w(TAG, "Failed to purge old sessions", it)
        }
    }

    /**
     * Перемещает файл в сессионную директорию, а если перемещение не удалось — копирует его
     * и удаляет исходный. К имени добавляется порядковый номер.
     */
    internal fun copyToSessionDir(file: PackageFile, sessionDir: File, order: Int): PackageFile {
        // This may extract the file from its archive first. The staged copy is built from whatever
        // local file that yields.
        val sourceFile = ensureLocalFile(file)

        // Порядковый номер в имени файла сохраняет порядок сплитов.
        val prefix = order.toString().padStart(2, '0')
        val targetName = sanitizeFileName("${prefix}_${file.displayName}")
        val targetFile = File(sessionDir, targetName)

        // Если целевой файл уже существует, удаляем его
        if (targetFile.exists()) {
            // Any leftover file with the same name is removed so that neither the rename nor the
            // copy lands on stale content.
            targetFile.delete()
        }

        var moved = false
        try {
            // Пытаемся переместить файл вместо копирования
            moved = sourceFile.renameTo(targetFile)
        } catch (e: Exception) {
            Log.w(TAG, "Failed to move ${sourceFile.name}, will copy instead: ${e.message}")
        }
        if (!moved) {
            // Если переименование не сработало, копируем
            FileUtils.copyFile(sourceFile, targetFile)
            // The source is consumed in both branches, so callers must use the returned
            // PackageFile and not the old localPath.
            sourceFile.delete()
        }

        // Clearing the archive fields makes later ensureLocalFile, materializeFile and
        // openInputStream calls use the staged file instead of re-reading the archive.
        return file.copy(
            localPath = targetFile.absolutePath,
            uri = Uri.fromFile(targetFile),
            sizeBytes = targetFile.length(),
            archivePath = null,
            archiveEntryName = null
        )
    }

    /**
     * Every character outside letters, digits, dot, underscore and hyphen becomes an underscore.
     * For example, "01_My App (1).apk" becomes "01_My_App__1_.apk".
     */
    private fun sanitizeFileName(name: String): String = name.replace("[^A-Za-z0-9._-]".toRegex(), "_")

    /**
     * Runs two passes over importRoot. The first deletes entries that are old, empty or patched.
     * The second runs only when usable space drops below 100 MB, and then deletes everything older
     * than an hour. excludeDir is spared in both passes so an import in progress survives.
     */
    internal fun purgeImportsCache(importRoot: File, excludeDir: File? = null) {
        runCatching {
            val retentionDeadline = System.currentTimeMillis() - IMPORT_RETENTION_MS
            val staleThreshold = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1)
            var freedBytes = 0L
            var deletedCount = 0

            // Автоматическая очистка - убираем старые, пустые и patched_ файлы
            importRoot.listFiles()
                ?.sortedBy { it.lastModified() }
                ?.forEach { entry ->
                    if (excludeDir != null && entry.absolutePath == excludeDir.absolutePath) return@forEach
                    // Directories touched within the last hour are never removed by this pass, not
                    // even when empty, which protects imports still being written.
                    if (entry.isDirectory && entry.lastModified() > staleThreshold) return@forEach
                    // An entry survives if it is newer than the 12-hour retention, is not a
                    // patched_ file, and is not empty. For example, a two-hour-old non-empty
                    // directory is kept, while a two-hour-old file named patched_app.apk is
                    // deleted.
                    val isRecent = entry.lastModified() >= retentionDeadline
                    val isPatchedApk = entry.isFile && entry.name.startsWith("patched_", ignoreCase = true)
                    // && binds tighter than ||, so this reads as an empty file or an empty
                    // directory; a directory whose list() returns null also counts as empty.
                    val isEmpty = entry.isFile && entry.length() == 0L || entry.isDirectory && entry.list().isNullOrEmpty()
                    if (isRecent && !isPatchedApk && !isEmpty) return@forEach

                    val sizeBefore = if (entry.isDirectory) {
                        FileUtils.sizeOfDirectory(entry)
                    } else {
                        entry.length()
                    }
                    if (entry.isDirectory) {
                        FileUtils.deleteDirectory(entry)
                    } else {
                        entry.delete()
                    }
                    // delete() reports failure only through its return value. Only entries
                    // actually gone are added to the freed total and the count.
                    if (!entry.exists()) {
                        freedBytes += sizeBefore
                        deletedCount++
                    }
                }

            if (deletedCount > 0) {
                val mbFreed = freedBytes / 1024 / 1024
                Log.d(TAG, "Очищено кеша: $deletedCount файлов/папок, освобождено ${mbFreed} МБ")
            }

            // Если места мало, принудительно удаляем файлы старше часа (кроме excludeDir)
            val available = importRoot.usableSpace
            val minimumFreeSpace = 100 * 1024 * 1024L // 100 МБ
            if (available < minimumFreeSpace) {
                val mbAvailable = available / 1024 / 1024
                Log.w(TAG, "Критически мало места (${mbAvailable} МБ), принудительная очистка старых файлов...")

                importRoot.listFiles()
                    ?.filter { it.lastModified() < staleThreshold } // Только старше 1 часа
                    ?.sortedBy { it.lastModified() }
                    ?.forEach { entry ->
                        if (excludeDir != null && entry.absolutePath == excludeDir.absolutePath) return@forEach
                        try {
                            if (entry.isDirectory) {
                                FileUtils.deleteDirectory(entry)
                            } else {
                                entry.delete()
                            }
                        } catch (e: Exception) {
                            Log.w(TAG, "Не удалось удалить ${entry.name}: ${e.message}")
                        }
                    }
            }
        }.onFailure {
            Log.w(TAG, "Failed to purge imports cache", it)
        }
    }

    /**
     * Tries internal cacheDir/imports first, then the external cache if it is a different
     * directory. Each is purged, and the first with enough usable space is returned. For example,
     * a 200 MB bundle needs 800 MB, so if only external storage has that much, the external
     * imports directory is chosen. If neither qualifies, the internal directory is measured once
     * more and an IOException with the required and available megabytes is thrown.
     */
    internal fun selectImportRoot(expectedSize: Long): File {
        val requiredSpace = requiredSpaceBytes(expectedSize)
        val roots = mutableListOf<File>()
        roots += context.cacheDir
        context.externalCacheDir
            ?.takeUnless { it.absolutePath == context.cacheDir.absolutePath }
            ?.let(roots::add)

        roots.forEach { baseRoot ->
            val importRoot = File(baseRoot, "imports").apply { mkdirs() }
            // No excludeDir is passed, so any import directory older than an hour may be removed
            // here.
            purgeImportsCache(importRoot)
            if (importRoot.usableSpace >= requiredSpace) {
                return importRoot
            }
        }

        // Последняя попытка: внутренний cache, даже при нехватке места
        val internalCacheRoot = File(context.cacheDir, "imports").apply { mkdirs() }
        val available = internalCacheRoot.usableSpace

        if (available < requiredSpace) {
            val requiredMb = requiredSpace.toMegabytes()
            val availableMb = available.toMegabytes()
            throw IOException(
                buildString {
                    append("Недостаточно места во внутреннем хранилище.\n\n")
                    append("Требуется: $requiredMb МБ\n")
                    append("Доступно: $availableMb МБ\n\n")
                    append("Освободите место, удалив ненужные приложения или файлы, либо очистите кеш приложений в настройках устройства.")
                }
            )
        }

        return internalCacheRoot
    }

    /**
     * Unknown or zero sizes get a flat 150 MiB. Otherwise the requirement is three or four times
     * the file size, depending on Build.MANUFACTURER, with a floor of 150 MiB. For example, 20 MB
     * gives 80 MB, which is raised to 150 MiB, and 100 MB gives 400 MB, or 300 MB for the matched
     * manufacturer.
     */
    private fun requiredSpaceBytes(fileSize: Long): Long {
        if (fileSize <= 0L) return 150L * 1024L * 1024L
        val isSamsung = Build.MANUFACTURER.equals("samsung", ignoreCase = true)
        val multiplier = if (isSamsung) 3 else 4
        return maxOf(fileSize * multiplier, 150L * 1024L * 1024L)
    }

    internal fun toMegabytes(bytes: Long): Long = bytes.toMegabytes()

    /**
     * Integer division truncates, so 1.5 MiB reports as 1, and zero or negative values report as
     * 0.
     */
    private fun Long.toMegabytes(): Long {
        if (this <= 0L) return 0L
        return this / 1048576
    }

    /**
     * Only the suffix is checked, case-insensitively. Any other name, including one without an
     * extension, is treated as a plain APK.
     */
    internal fun detectKind(fileName: String): PackageKind = when {
        fileName.endsWith(".apks", ignoreCase = true) -> PackageKind.APKS
        fileName.endsWith(".xapk", ignoreCase = true) -> PackageKind.XAPK
        fileName.endsWith(".apkm", ignoreCase = true) -> PackageKind.APKM
        else -> PackageKind.APK
    }

    /**
     * Streams the file through SHA-256 in 8 KiB chunks, so memory stays flat for large bundles.
     * The text form of each digest byte comes from FileHashByteFormatter.
     */
    internal fun calculateFileHash(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        FileInputStream(file).use { fis ->
            val buffer = ByteArray(8 * 1024)
            var read: Int
            while (fis.read(buffer).also { read = it } != -1) {
                digest.update(buffer, 0, read)
            }
        }
        return digest.digest().joinToString(separator = "", transform = FileHashByteFormatter)
    }

    private suspend fun copyToCache(uri: Uri, dir: File, fileName: String): Pair<File, String> = withContext(Dispatchers.IO) {
        val localFile = File(dir, fileName)
        val digest = MessageDigest.getInstance("SHA-256")
        context.contentResolver.openInputStream(uri)?.use { input ->
            localFile.outputStream().use { output ->
                val buffer = ByteArray(8 * 1024)
                var read: Int
                while (input.read(buffer).also { read = it } >= 0) {
                    output.write(buffer, 0, read)
                    digest.update(buffer, 0, read)
                }
            }
        } ?: error("Не удалось прочитать поток $uri")
        val hash = digest.digest().joinToString(separator = "", transform = CacheHashByteFormatter)
        localFile to hash
    }

    /**
     * A Downloads provider document id such as "msf:42" is rewritten to row 42 of
     * MediaStore.Downloads. Other authorities, other id forms, non-numeric suffixes and any thrown
     * error all return the input URI unchanged.
     */
    internal fun resolveDownloadsMsf(uri: Uri): Uri {
        return runCatching {
            if (
                DocumentsContract.isDocumentUri(context, uri) &&
                uri.authority == "com.android.providers.downloads.documents"
            ) {
                val documentId = DocumentsContract.getDocumentId(uri)
                if (documentId.startsWith("msf:")) {
                    val downloadId = documentId.removePrefix("msf:").toLongOrNull()
                    if (downloadId != null) {
                        // runCatching is inline, so this return exits resolveDownloadsMsf directly
                        // with the rewritten URI.
                        return ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, downloadId)
                    }
                }
            }
            uri
        }.getOrElse { uri }
    }

    /**
     * The repository itself is handed to UnpackBundle together with the kind, the source archive
     * and the target directory.
     */
    internal suspend fun unpackBundle(kind: PackageKind, source: File, destinationDir: File): BundleExtractionResult =
        UnpackBundle(source, destinationDir, this, kind).invoke()

    /**
     * Prefers a PackageManager parse of the base artifact with permissions requested. It falls
     * back to the archive's manifest JSON when there is no base file or the parse returns null,
     * and returns null when neither is available.
     */
    internal fun parseManifest(baseArtifact: File?, manifestJson: JSONObject?): PackageManifest? {
        if (baseArtifact != null) {
            val pm = context.packageManager
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageArchiveInfo(baseArtifact.path, PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS.toLong()))
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageArchiveInfo(baseArtifact.path, PackageManager.GET_PERMISSIONS)
            }
            if (packageInfo != null) {
                val appInfo = packageInfo.applicationInfo
                if (appInfo != null) {
                    // Both source paths are pointed at the archive on the parsed ApplicationInfo,
                    // since a parse of an uninstalled file describes no installed location.
                    appInfo.sourceDir = baseArtifact.path
                    appInfo.publicSourceDir = baseArtifact.path
                }
                // minSdkVersion is a plain int, so the JSON value and the 0 default are used only
                // when applicationInfo itself is null.
                val minSdk = appInfo?.minSdkVersion
                    ?: manifestJson?.optIntSafe("min_sdk_version")
                    ?: 0
                // When neither source gives a target SDK, the device's own SDK level is assumed.
                val targetSdk = appInfo?.targetSdkVersion
                    ?: manifestJson?.optIntSafe("target_sdk_version")
                    ?: Build.VERSION.SDK_INT
                return PackageManifest(
                    packageName = packageInfo.packageName,
                    versionName = packageInfo.versionName ?: "",
                    versionCode = safeVersionCode(packageInfo),
                    minSdk = minSdk,
                    targetSdk = targetSdk,
                    splits = packageInfo.splitNames?.toList().orEmpty(),
                    permissions = packageInfo.requestedPermissions?.toList().orEmpty()
                )
            }
        }
        // Missing JSON keys give empty strings, version code 0 and empty lists. A manifest with an
        // empty packageName is still returned.
        return manifestJson?.let { json ->
            PackageManifest(
                packageName = json.optString("package_name"),
                versionName = json.optString("version_name"),
                versionCode = json.optLong("version_code"),
                minSdk = json.optIntSafe("min_sdk_version") ?: 0,
                targetSdk = json.optIntSafe("target_sdk_version") ?: Build.VERSION.SDK_INT,
                splits = json.optJSONArray("split_config")?.let { arr ->
                    (0 until arr.length()).map { arr.optString(it) }
                } ?: emptyList(),
                permissions = json.optJSONArray("permissions")?.let { arr ->
                    (0 until arr.length()).map { arr.optString(it) }
                } ?: emptyList()
            )
        }
    }

    /**
     * Accepts Int, Long and numeric strings. A Long is narrowed with toInt and wraps if out of
     * range, so "21" and 21L give 21, while 21.0 or a boolean give null.
     */
    private fun JSONObject.optIntSafe(key: String): Int? {
        val value = opt(key) ?: return null
        return when (value) {
            is Int -> value
            is Long -> value.toInt()
            is String -> value.toIntOrNull()
            else -> null
        }
    }

    /**
     * Returns null for a null file, an archive PackageManager can't parse, an archive with no
     * signers, or any exception. Only the first signer is used.
     */
    internal fun readArchiveSignature(baseArtifact: File?): SigningInfo? {
        if (baseArtifact == null) return null
        return runCatching {
            val packageManager = context.packageManager
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageArchiveInfo(
                    baseArtifact.path,
                    PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong())
                )
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageArchiveInfo(
                    baseArtifact.path,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        PackageManager.GET_SIGNING_CERTIFICATES
                    } else {
                        PackageManager.GET_SIGNATURES
                    }
                )
            }
            val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // apkContentsSigners holds the current signers, not the key-rotation history, so a
                // rotated key compares as a different certificate.
                packageInfo?.signingInfo?.apkContentsSigners
            } else {
                @Suppress("DEPRECATION")
                packageInfo?.signatures
            }
            val signature = signatures?.firstOrNull() ?: return@runCatching null
            // The signer is the certificate's subject name.
            val signer = (java.security.cert.CertificateFactory.getInstance("X.509")
                .generateCertificate(signature.toByteArray().inputStream()) as java.security.cert.X509Certificate).subjectX500Principal.name
            SigningInfo(
                signer = signer,
                certificateMd5 = signature.toDigest("MD5"),
                certificateSha256 = signature.toDigest("SHA-256")
            )
        }.getOrNull()
    }

    /**
     * Hashes the encoded certificate bytes, so the same certificate gives the same fingerprint in
     * every APK. The hex text comes from HexByteFormatter.
     */
    private fun Signature.toDigest(algorithm: String): String {
        val digest = MessageDigest.getInstance(algorithm)
        val bytes = digest.digest(toByteArray())
        return bytes.joinToString("", transform = HexByteFormatter)
    }

    /**
     * Returns null when there is no base fingerprint, at most one file, or no split whose
     * signature differs. Splits kept by NonBasePackageFilePredicate without a local path, or whose
     * signature can't be read, are skipped and not reported. Fingerprints are compared
     * case-insensitively.
     */
    internal fun detectSplitSignatureMismatch(files: List<PackageFile>, baseSignature: SigningInfo?): String? {
        val baseFingerprint = baseSignature?.certificateSha256 ?: return null
        if (files.size <= 1) return null

        val mismatched = files
            .asSequence()
            .filter(NonBasePackageFilePredicate)
            .mapNotNull { file ->
                val path = file.localPath ?: return@mapNotNull null
                val splitSignature = readArchiveSignature(File(path)) ?: return@mapNotNull null
                if (!splitSignature.certificateSha256.equals(baseFingerprint, ignoreCase = true)) {
                    file.displayName
                } else {
                    null
                }
            }
            .toList()

        if (mismatched.isEmpty()) return null

        return "⚠️ Подписи сплитов не совпадают с base: ${mismatched.joinToString(", ")}. Установка системой будет отклонена — используйте полный бандл от одного источника."
    }

    /**
     * Reads only applicationInfo.flags. An unparsable archive or any failure counts as not
     * test-only.
     */
    internal fun isTestOnlyArchive(baseArtifact: File?): Boolean {
        if (baseArtifact == null) return false
        return runCatching {
            val pm = context.packageManager
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageArchiveInfo(baseArtifact.path, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageArchiveInfo(baseArtifact.path, 0)
            }
            ((packageInfo?.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_TEST_ONLY) != 0
        }.getOrDefault(false)
    }

    /**
     * Returns null when the archive has no signature, the package isn't installed, or the
     * installed app has no signers. Otherwise it compares SHA-256 fingerprints of the first
     * signers. Only NameNotFoundException is caught; other PackageManager errors reach the caller.
     */
    internal fun detectSignatureMismatch(packageName: String, archiveSignature: SigningInfo?): String? {
        if (archiveSignature == null) return null
        return try {
            val pm = context.packageManager
            val installed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong())
                )
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageInfo(
                    packageName,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        PackageManager.GET_SIGNING_CERTIFICATES
                    } else {
                        PackageManager.GET_SIGNATURES
                    }
                )
            }
            val installedSignatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                installed.signingInfo?.apkContentsSigners
            } else {
                @Suppress("DEPRECATION")
                installed.signatures
            }
            val installedSignature = installedSignatures?.firstOrNull() ?: return null
            val installedDigest = installedSignature.toDigest("SHA-256")
            if (!installedDigest.equals(archiveSignature.certificateSha256, ignoreCase = true)) {
                "Подпись установленной версии $packageName не совпадает с пакетом установки"
            } else null
        } catch (_: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * From API 28, longVersionCode also carries versionCodeMajor in its upper 32 bits. Earlier
     * releases only have the int versionCode, which is widened.
     */
    private fun safeVersionCode(info: PackageInfo): Long {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            info.versionCode.toLong()
        }
    }

    private suspend fun waitForPackagePresence(
        packageName: String,
        attempts: Int,
        delayMillis: Long
    ): Boolean {
        Log.d(TAG, "Starting manual package check for $packageName (attempts=$attempts, delay=${delayMillis}ms)")
        repeat(attempts) { attempt ->
            if (isPackageInstalled(packageName)) {
                Log.d(TAG, "Package $packageName found on attempt ${attempt + 1}")
                return true
            }
            Log.d(TAG, "Package $packageName not found on attempt ${attempt + 1}, waiting...")
            delay(delayMillis)
        }
        // final check after attempts
        val finalCheck = isPackageInstalled(packageName)
        Log.d(TAG, "Final check for $packageName: $finalCheck")
        return finalCheck
    }

    private suspend fun waitForPackagePresenceContinuous(
        packageName: String,
        delayMillis: Long
    ): Boolean {
        while (true) {
            if (isPackageInstalled(packageName)) {
                return true
            }
            delay(delayMillis)
        }
    }

    private fun isPackageInstalled(packageName: String): Boolean {
        return installedVersionCodeOrNull(packageName) != null
    }

    /**
     * Any failure, including the package not being installed, yields null. A non-null result
     * therefore also means the package is present.
     */
    internal fun installedVersionCodeOrNull(packageName: String): Long? {
        return runCatching {
            val pm = context.packageManager
            val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageInfo(packageName, 0)
            }
            safeVersionCode(info)
        }.getOrNull()
    }

    /**
     * Polls until the installed version differs from initialVersionCode or equals
     * expectedVersionCode. With initial 10 and expected 11, polls reading 10 wait and a poll
     * reading 11 returns. With initial null, the first poll that finds the package returns. With
     * initial and expected both 11, the first poll returns at once. It has no timeout, so the
     * caller has to cancel it; delay is cancellable.
     */
    internal suspend fun waitForVersionCodeChange(
        packageName: String,
        initialVersionCode: Long?,
        expectedVersionCode: Long,
        delayMillis: Long,
    ) {
        while (true) {
            val current = installedVersionCodeOrNull(packageName)
            if (current != initialVersionCode || (current != null && current == expectedVersionCode)) {
                Log.d(
                    TAG,
                    "waitForVersionCodeChange: detected (initial=$initialVersionCode, current=$current, expected=$expectedVersionCode)",
                )
                return
            }
            delay(delayMillis)
        }
    }

    /**
     * Merges the lib/<abi> directory names from every bundle file that already has a local file on
     * disk. Files still only inside an archive are not checked. For example, with device ABIs
     * [arm64-v8a, armeabi-v7a] and only x86_64 libraries in the bundle, a warning is returned. It
     * returns null if there are no native libraries or if any device ABI matches.
     */
    internal fun checkAbiCompatibility(bundle: PackageBundle): String? {
        val deviceAbis = getDeviceSupportedAbis()
        Log.d(TAG, "Device supported ABIs: $deviceAbis")

        val apkAbis = mutableMapOf<String, MutableSet<String>>()

        // Check all files in the bundle
        bundle.files.forEach { apkFile ->
            val localPath = apkFile.localPath ?: return@forEach
            val file = File(localPath)
            if (!file.exists()) return@forEach

            val abis = checkNativeLibsInApk(file)
            Log.d(TAG, "Native libs in ${apkFile.displayName}: ${abis.keys}")

            abis.forEach { (abi, libs) ->
                apkAbis.getOrPut(abi) { mutableSetOf() }.addAll(libs)
            }
        }

        if (apkAbis.isEmpty()) {
            Log.d(TAG, "No native libraries found in APK")
            return null
        }

        // Check if any device ABI is supported by APK
        val hasCompatibleAbi = deviceAbis.any { deviceAbi ->
            apkAbis.keys.contains(deviceAbi)
        }

        if (!hasCompatibleAbi) {
            val apkAbiList = apkAbis.keys.joinToString(", ")
            val deviceAbiList = deviceAbis.joinToString(", ")
            return "⚠️ Предупреждение: APK содержит нативные библиотеки только для [$apkAbiList], но ваше устройство поддерживает [$deviceAbiList]. Установка может завершиться ошибкой."
        }

        return null
    }

    // Re-signing is not performed; the bundle is returned unchanged
    internal suspend fun reSignBundle(bundle: PackageBundle, signingConfig: SigningConfig?): PackageBundle {
        return bundle
    }

    /**
     * Streams the file into a session entry named after displayName. fsync runs while the sink is
     * still open, so the bytes are on disk before close and before the session is committed.
     */
    internal fun writeFileToSession(session: PackageInstaller.Session, file: PackageFile) {
        val source = ensureLocalFile(file)
        // The size is taken from the declared sizeBytes if positive, else the actual file length
        // if positive. Otherwise -1 is passed, which PackageInstaller accepts as an unknown
        // length.
        val length = if (file.sizeBytes > 0) file.sizeBytes else source.takeIf { it.length() > 0 }?.length()

        session.openWrite(file.displayName, 0L, length ?: -1L).use { sink ->
            source.inputStream().buffered(SESSION_COPY_BUFFER).use { input ->
                input.copyTo(sink, bufferSize = SESSION_COPY_BUFFER)
                session.fsync(sink)
            }
        }
    }

    /**
     * Tries sources in a fixed order: an existing local file, the zip entry when its archive
     * exists, a content URI returned without being opened, and any other URI that can be opened.
     * If none works, it throws FileNotFoundException listing all three locations.
     */
    internal fun materializeFile(file: PackageFile): PackageFile {
        val localPath = file.localPath
        val existingLocal = localPath?.let { File(it) }
        if (existingLocal != null && existingLocal.exists()) {
            android.util.Log.d(TAG, "materializeFile: using existing local file ${existingLocal.absolutePath}")
            // sizeBytes is refreshed from disk so later session writes declare the real length.
            return file.copy(uri = Uri.fromFile(existingLocal), sizeBytes = existingLocal.length())
        }

        android.util.Log.d(TAG, "materializeFile: local file not found at $localPath, checking archive...")

        val archivePath = file.archivePath
        if (archivePath != null && file.archiveEntryName != null) {
            val archiveFile = File(archivePath)
            android.util.Log.d(TAG, "materializeFile: archive path=$archivePath, exists=${archiveFile.exists()}")
            if (archiveFile.exists()) {
                return extractTempFile(file)
            } else {
                android.util.Log.w(TAG, "materializeFile: archive not found, trying URI...")
            }
        }

        if (file.uri != Uri.EMPTY && file.uri.scheme == "content") {
            android.util.Log.d(TAG, "materializeFile: using content URI ${file.uri}")
            return file
        }

        if (file.uri != Uri.EMPTY) {
            try {
                val testStream = context.contentResolver.openInputStream(file.uri)
                testStream?.close()
                android.util.Log.d(TAG, "materializeFile: URI ${file.uri} is accessible")
                return file
            } catch (e: Exception) {
                android.util.Log.w(TAG, "materializeFile: URI ${file.uri} not accessible: ${e.message}")
            }
        }

        throw FileNotFoundException(
            "Файл ${file.displayName} недоступен. " +
            "localPath=$localPath, archivePath=${file.archivePath}, " +
            "uri=${file.uri}"
        )
    }

    /**
     * The target is cacheDir/temp_install/<displayName>, so a later file with the same name from
     * another bundle overwrites it. When archive fields are set but the archive is gone, this
     * throws with a listing of the archive's directory instead of trying the URI.
     */
    private fun extractTempFile(file: PackageFile): PackageFile {
        val tempDir = File(context.cacheDir, "temp_install").apply { mkdirs() }
        val targetFile = File(tempDir, file.displayName)

        android.util.Log.d(TAG, "extractTempFile: ${file.displayName}")
        android.util.Log.d(TAG, "  archivePath: ${file.archivePath}")
        android.util.Log.d(TAG, "  archiveEntryName: ${file.archiveEntryName}")

        val archivePath = file.archivePath
        val archiveEntryName = file.archiveEntryName
        if (archivePath != null && archiveEntryName != null) {
            val archiveFile = File(archivePath)
            android.util.Log.d(TAG, "  archive exists: ${archiveFile.exists()}")
            if (archiveFile.exists()) {
                ZipFile(archiveFile).use { zip ->
                    val entry = zip.getEntry(archiveEntryName)
                    android.util.Log.d(TAG, "  entry found: ${entry != null}")
                    if (entry == null) {
                        // A missing entry throws rather than falling back, because the archive was
                        // found and the entry name must then be present.
                        throw FileNotFoundException(
                            "Запись $archiveEntryName не найдена в архиве $archivePath"
                        )
                    }
                    zip.getInputStream(entry).use { input ->
                        FileUtils.copyInputStreamToFile(input, targetFile)
                    }
                    android.util.Log.d(TAG, "  extracted to: ${targetFile.absolutePath}, size: ${targetFile.length()}")
                    return file.copy(
                        localPath = targetFile.absolutePath,
                        uri = Uri.fromFile(targetFile),
                        sizeBytes = targetFile.length(),
                        archivePath = null,
                        archiveEntryName = null
                    )
                }
            }
            val parentDir = archiveFile.parentFile
            val parentFileNames = parentDir?.listFiles()?.map { it.name } ?: emptyList()
            android.util.Log.e(TAG, "Archive not found! Parent dir: ${parentDir?.absolutePath}, files: $parentFileNames")
            throw FileNotFoundException(
                "Исходный архив не найден: $archivePath\n" +
                "Файлы в директории: ${parentFileNames.joinToString(", ")}\n" +
                "Пожалуйста, выберите файл заново."
            )
        }

        android.util.Log.d(TAG, "  trying openInputStream fallback...")
        // Without archive fields, the content comes from the local path or the URI through
        // openInputStream.
        openInputStream(file)?.use { input ->
            FileUtils.copyInputStreamToFile(input, targetFile)
        } ?: throw FileNotFoundException("Не удалось открыть файл ${file.displayName}")
        return file.copy(
            localPath = targetFile.absolutePath,
            uri = Uri.fromFile(targetFile),
            sizeBytes = targetFile.length(),
            archivePath = null,
            archiveEntryName = null
        )
    }

    /**
     * Looks in the archive entry first, then the local file, then the URI, and returns null when
     * none is available. If the archive exists but lacks the entry, the zip is closed and the
     * search continues with the local path and URI.
     */
    private fun openInputStream(file: PackageFile): InputStream? {
        val archivePath = file.archivePath
        val archiveEntryName = file.archiveEntryName
        if (archivePath != null && archiveEntryName != null) {
            val archiveFile = File(archivePath)
            if (archiveFile.exists()) {
                val zip = ZipFile(archiveFile)
                val entry = zip.getEntry(archiveEntryName)
                if (entry != null) {
                    val inputStream = zip.getInputStream(entry)
                    // Closing the stream also closes the archive
                    return object : InputStream() {
                        override fun read(): Int = inputStream.read()

                        override fun read(b: ByteArray, off: Int, len: Int): Int = inputStream.read(b, off, len)

                        override fun skip(n: Long): Long = inputStream.skip(n)

                        override fun available(): Int = inputStream.available()

                        override fun close() {
                            inputStream.close()
                            zip.close()
                        }
                    }
                }
                zip.close()
            }
        }
        val localPath = file.localPath
        if (localPath != null) {
            val localFile = File(localPath)
            if (localFile.exists()) {
                return FileInputStream(localFile)
            }
        }
        if (file.uri != Uri.EMPTY) {
            return context.contentResolver.openInputStream(file.uri)
        }
        return null
    }

    /**
     * Matches the message first and checks the branches in order, so specific codes win over
     * prefixes. For example, "INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES" hits its own branch
     * before the generic INSTALL_PARSE_FAILED one. Next come the PackageInstaller status code, the
     * raw non-blank message, and a generic message with the code. With a blank message and
     * STATUS_FAILURE (1), the result is "Ошибка установки (код 1)". With no message and no code,
     * it is the final default.
     */
    internal fun mapInstallError(message: String?, statusCode: Int?): String {
        val semantic = when {
            message?.contains("INSTALL_FAILED_NO_MATCHING_ABIS") == true ||
            (message?.contains("INSTALL_FAILED_INTERNAL_ERROR") == true && message.contains("native libs")) ->
                buildString {
                    append("Несовместимая архитектура.")
                    append('\n')
                    append("APK не содержит библиотек для процессора вашего устройства.")
                    append('\n')
                    val deviceAbis = getDeviceSupportedAbis().joinToString(", ")
                    append("Найдите версию, совместимую с $deviceAbis.")
                }
            message?.contains("INSTALL_FAILED_UPDATE_INCOMPATIBLE") == true ->
                buildString {
                    append("Не удалось обновить.")
                    append('\n')
                    append("Подпись установленной версии отличается — удалите её перед установкой новой.")
                }
            message?.contains("INSTALL_FAILED_VERSION_DOWNGRADE") == true ->
                buildString {
                    append("Нельзя установить более старую версию поверх новой.")
                    append(' ')
                    append("Удалите установленное приложение и попробуйте снова.")
                }
            message?.contains("INSTALL_FAILED_ALREADY_EXISTS") == true -> {
                "Приложение уже установлено"
            }
            message?.contains("INSTALL_FAILED_INVALID_APK") == true -> {
                "Повреждённый или некорректный APK-файл"
            }
            message?.contains("INSTALL_FAILED_INSUFFICIENT_STORAGE") == true -> {
                "Недостаточно места на устройстве"
            }
            message?.contains("INSTALL_FAILED_MISSING_SHARED_LIBRARY") == true -> {
                "Отсутствует общая библиотека, от которой зависит приложение"
            }
            message?.contains("INSTALL_FAILED_DUPLICATE_PACKAGE") == true -> {
                "Пакет уже установлен с другой подписью"
            }
            message?.contains("INSTALL_FAILED_TEST_ONLY") == true -> {
                "APK помечен как test-only и не может быть установлен"
            }
            message?.contains("INSTALL_PARSE_FAILED_NO_CERTIFICATES") == true -> {
                "APK не подписан — установка невозможна"
            }
            message?.contains("INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES") == true -> {
                "Сплит-APK подписаны разными ключами. Установите полный бандл от одного источника."
            }
            message?.contains("INSTALL_PARSE_FAILED") == true -> {
                "Ошибка разбора APK-файла. Файл может быть повреждён."
            }
            message?.contains("INSTALL_FAILED_USER_RESTRICTED") == true -> {
                "Установка запрещена политикой устройства или профилем"
            }
            else -> null
        }
        val byStatus = when (statusCode) {
            PackageInstaller.STATUS_FAILURE_BLOCKED -> "Установка заблокирована системой"
            PackageInstaller.STATUS_FAILURE_ABORTED -> "Установка отменена"
            PackageInstaller.STATUS_FAILURE_INVALID -> "Некорректный APK-файл"
            PackageInstaller.STATUS_FAILURE_CONFLICT -> "Конфликт с уже установленным приложением"
            PackageInstaller.STATUS_FAILURE_STORAGE -> "Недостаточно места на устройстве"
            PackageInstaller.STATUS_FAILURE_INCOMPATIBLE -> "Пакет несовместим с устройством"
            else -> null
        }
        return semantic
            ?: byStatus
            ?: message?.takeIf { it.isNotBlank() }
            ?: statusCode?.let { "Ошибка установки (код $it)" }
            ?: "Установка отменена системой"
    }

    /**
     * Only the last path segment of the entry name is kept, so equally named entries in different
     * folders overwrite each other. A name ending in '/' gets a timestamped "split-" name instead.
     */
    internal fun copyZipEntry(zip: ZipFile, entry: ZipEntry, destinationDir: File): File {
        val target = File(destinationDir, entry.name.substringAfterLast('/').ifBlank { "split-${System.currentTimeMillis()}" })
        if (!destinationDir.exists()) destinationDir.mkdirs()
        zip.getInputStream(entry).use { input ->
            FileUtils.copyInputStreamToFile(input, target)
        }
        return target
    }

    /**
     * Picks the first explicitly named base entry. Failing that, it takes the largest entry with
     * no ABI suffix, and then the largest entry overall; ZipEntry.size is -1 when unknown. For
     * example, given [config.arm64_v8a.apk 20 MB, com.app.apk 15 MB, config.en.apk 1 MB],
     * com.app.apk is chosen over the larger ABI split.
     */
    internal fun pickBaseEntry(entries: List<ZipEntry>): ZipEntry? {
        if (entries.isEmpty()) return null

        entries.firstOrNull { isExplicitBaseName(it.name) }?.let { return it }

        val universalCandidates = entries.filter { extractAbiFromSplitName(it.name) == null }
        if (universalCandidates.isNotEmpty()) {
            return universalCandidates.maxByOrNull { it.size }
        }

        return entries.maxByOrNull { it.size }
    }

    /**
     * The test ignores case and also accepts any entry under a "/base/" folder, whatever its file
     * name.
     */
    private fun isExplicitBaseName(entryName: String): Boolean {
        val normalized = entryName.lowercase()
        val fileName = normalized.substringAfterLast('/')

        return fileName == "base.apk" ||
                fileName == "base-master.apk" ||
                fileName == "base_master.apk" ||
                normalized.contains("/base/")
    }

    /**
     * Reads the whole entry into memory as UTF-8. Read or JSON errors give null.
     */
    internal fun readJsonEntry(zip: ZipFile, entry: ZipEntry): JSONObject? {
        return runCatching {
            val text = zip.getInputStream(entry).bufferedReader(Charsets.UTF_8).use { it.readText() }
            JSONObject(text)
        }.getOrNull()
    }

    /**
     * The "manifest" object is preferred over "apk_data". The result is null when the file is
     * unreadable or has neither.
     */
    internal fun readMetaManifest(zip: ZipFile, entry: ZipEntry): JSONObject? {
        val json = readJsonEntry(zip, entry) ?: return null
        return json.optJSONObject("manifest") ?: json.optJSONObject("apk_data")
    }

    /**
     * Looks for meta.json at the root, then under META-INF. A missing or unparsable meta file
     * passes silently. It throws IllegalStateException when an encryption key is present, any
     * split is marked encrypted, or the installer requirement flag is true. optString returns ""
     * for a missing key, so the isNullOrEmpty check treats that as no key.
     */
    internal fun validateApkmArchive(zip: ZipFile) {
        val metaEntry = zip.getEntry("meta.json") ?: zip.getEntry("META-INF/meta.json") ?: return
        val meta = readJsonEntry(zip, metaEntry) ?: return
        val encryptionKey = meta.optString("encryptionKey")
        val hasEncryptedSplits = meta.optJSONArray("splits")?.let { splits ->
            (0 until splits.length()).any { splits.optJSONObject(it)?.optBoolean("encrypted") == true }
        } ?: false
        if (!encryptionKey.isNullOrEmpty() || hasEncryptedSplits ||
            meta.optBoolean("requiresApkMirrorInstaller", false)
        ) {
            throw IllegalStateException("APKM зашифрован и требует APKMirror Installer для распаковки.")
        }
    }

    /**
     * Takes the file name without ".apk" and splits it on dots, underscores and hyphens. The last
     * two tokens are checked against two-part ABI names, then the last token against one-part
     * ABIs. For example, "split_config.arm64_v8a.apk" gives [split, config, arm64, v8a] and so
     * "arm64-v8a". "config.x86_64.apk" gives "x86_64", and "config.en.apk" gives null.
     */
    internal fun extractAbiFromSplitName(entryName: String): String? {
        val fileName = entryName.substringAfterLast('/').substringBeforeLast(".apk").lowercase()
        if (fileName.isEmpty()) return null

        val tokens = fileName
            .split('.', '_', '-')
            .filter { it.isNotEmpty() }

        if (tokens.isEmpty()) return null

        if (tokens.size >= 2) {
            val tail2 = tokens[tokens.size - 2] + "_" + tokens.last()
            when (tail2) {
                "arm64_v8a" -> return "arm64-v8a"
                "armeabi_v7a" -> return "armeabi-v7a"
                "x86_64" -> return "x86_64"
            }
        }

        return when (tokens.last()) {
            "armeabi", "x86", "mips", "mips64" -> tokens.last()
            else -> null
        }
    }

    /**
     * Entries kept by NativeLibEntryFilter are split on '/', with the second segment taken as the
     * ABI and the third as the library name. Any error ends the scan quietly, and the ABIs
     * collected so far are returned.
     */
    private fun checkNativeLibsInApk(apkFile: File): Map<String, List<String>> {
        val abiLibs = mutableMapOf<String, MutableList<String>>()
        runCatching {
            ZipFile(apkFile).use { zip ->
                zip.entries().asSequence()
                    .filter(NativeLibEntryFilter)
                    .forEach { entry ->
                        val parts = entry.name.split("/")
                        if (parts.size >= 3) {
                            val abi = parts[1]
                            val libName = parts[2]
                            abiLibs.getOrPut(abi) { mutableListOf() }.add(libName)
                        }
                    }
            }
        }
        return abiLibs
    }

    /**
     * Each access builds a fresh list from Build.SUPPORTED_ABIS, whose order puts the device's
     * preferred ABI first.
     */
    internal val deviceSupportedAbis: List<String> get() = getDeviceSupportedAbis()

    /** Waits for the status that InstallStatusReceiver puts on InstallEventBus for this session. */
    internal suspend fun awaitInstallEvent(sessionId: Int): InstallEvent = InstallCompletionEventAwaiter(sessionId).await()

    private fun getDeviceSupportedAbis(): List<String> {
        return Build.SUPPORTED_ABIS.toList()
    }

    companion object {
        private const val TAG = "PackageRepositoryImpl"
        /**
         * The same 64 KiB size is used both for the buffered input and for copyTo when streaming
         * into an install session.
         */
        private const val SESSION_COPY_BUFFER = 64 * 1024
        /**
         * This is the age after which the first purge pass deletes any import entry, whether or
         * not it is empty.
         */
        private val IMPORT_RETENTION_MS = TimeUnit.HOURS.toMillis(12)
    }
}
