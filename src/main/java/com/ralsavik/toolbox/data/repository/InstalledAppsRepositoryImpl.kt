/*
 * Reads installed packages from PackageManager and turns them into domain models: a sorted app
 * list that is re-sent whenever a package broadcast arrives, plus per-package components, a text
 * manifest summary, permissions, the signing certificate and trackers. Exports go through
 * ApkExporter or XapkExporter; XapkExporter calls back into the internal helpers here
 * (resolveObbFiles, addFile, addDocumentFile, buildXapkManifest). BackupCryptoManager then
 * encrypts the result, and OperationLogger records it. The detail loaders run on Dispatchers.IO
 * and wrap every failure, such as a missing package, in a failed Result instead of throwing.
 */
package com.ralsavik.toolbox.data.repository

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import androidx.documentfile.provider.DocumentFile
import com.ralsavik.toolbox.data.crypto.BackupCryptoManager
import com.ralsavik.toolbox.data.preferences.UserPreferences
import com.ralsavik.toolbox.data.security.ApkTrackerScanner
import com.ralsavik.toolbox.domain.model.AppComponents
import com.ralsavik.toolbox.domain.model.BackupEncryptionConfig
import com.ralsavik.toolbox.domain.model.ComponentInfo
import com.ralsavik.toolbox.domain.model.ExportFormat
import com.ralsavik.toolbox.domain.model.ExportedBackup
import com.ralsavik.toolbox.domain.model.InstalledApp
import com.ralsavik.toolbox.domain.model.PermissionStatus
import com.ralsavik.toolbox.domain.model.ProviderInfo
import com.ralsavik.toolbox.domain.model.SignatureInfo
import com.ralsavik.toolbox.domain.model.TrackerInfo
import com.ralsavik.toolbox.domain.repository.InstalledAppsRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayInputStream
import java.io.File
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Установленные приложения: список из PackageManager, экспорт APK/XAPK (с OBB и шифрованием),
 * манифест, компоненты, разрешения, подпись, трекеры и удаление через системный диалог.
 */
class InstalledAppsRepositoryImpl @Inject constructor(
    @ApplicationContext internal val context: Context,
    private val operationLogger: OperationLogger,
    private val backupCryptoManager: BackupCryptoManager,
    private val userPreferences: UserPreferences,
    private val trackerScanner: ApkTrackerScanner,
) : InstalledAppsRepository {

    /** Одна запись split_apks в manifest.json: имя файла в архиве и его вид (base или split). */
    data class SplitDescriptor(val name: String, val type: String)

    /** Одна запись expansions в manifest.json: путь OBB в архиве и его размер. */
    data class ObbDescriptor(val path: String, val size: Long)

    /**
     * Первый снимок уходит сразу, следующие — после каждой установки, обновления или удаления
     * пакета.
     */
    override fun observeInstalledApps(): Flow<List<InstalledApp>> = callbackFlow {
        ObserveInstalledAppsEmitCoroutine(this, this@InstalledAppsRepositoryImpl).invoke()
        val receiver = ObserveInstalledAppsReceiver(this, this, this@InstalledAppsRepositoryImpl)
        /**
         * Package broadcasts carry a package: data URI, so without addDataScheme("package") this
         * filter would match none of them.
         */
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            addAction(Intent.ACTION_PACKAGE_REPLACED)
            addAction(Intent.ACTION_PACKAGE_CHANGED)
            addDataScheme("package")
        }
        /**
         * The context is the injected application context, so the registration is not tied to any
         * activity's lifetime.
         */
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED)
        /**
         * Holds the flow open until the collector cancels; the lambda is given the receiver
         * registered above so it can be released on close.
         */
        awaitClose(ObserveInstalledAppsUnregisterLambda(this, this@InstalledAppsRepositoryImpl, receiver))
    }.flowOn(Dispatchers.IO)

    /**
     * Internal so ObserveInstalledAppsHelper can call it for each snapshot. Packages whose
     * applicationInfo is null are dropped rather than failing the whole list.
     */
    internal fun loadInstalledApps(): List<InstalledApp> {
        val pm = context.packageManager
        return LoadInstalledAppsPackagesLambda(this, pm).invoke(0)
            .mapNotNull { info -> info.applicationInfo?.let { info.toInstalledApp(it, pm) } }
            .sortedWith(LoadInstalledAppsLabelComparator())
    }

    /**
     * A missing versionName becomes an empty string. sizeBytes sums the base and split files, e.g.
     * a 30 MB base plus two 2 MB splits gives 34 MB; File.length() returns 0 for a path it cannot
     * read.
     */
    private fun PackageInfo.toInstalledApp(appInfo: ApplicationInfo, pm: PackageManager) = InstalledApp(
        packageName = packageName,
        label = appInfo.loadLabel(pm).toString(),
        versionName = versionName.orEmpty(),
        versionCode = PackageInfoCompat.getLongVersionCode(this),
        isSystem = appInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0,
        // Base APK plus every split on disk.
        sizeBytes = (listOfNotNull(appInfo.sourceDir) + appInfo.splitSourceDirs.orEmpty())
            .sumOf { File(it).length() },
        installTime = firstInstallTime,
    )

    /**
     * Android 13 added the PackageInfoFlags overload, so the int flags are widened to long there;
     * older versions use the deprecated int overload.
     */
    internal fun getInstalledPackagesCompat(pm: PackageManager, flags: Int): List<PackageInfo> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pm.getInstalledPackages(PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else {
            @Suppress("DEPRECATION")
            pm.getInstalledPackages(flags)
        }

    /**
     * Throws NameNotFoundException for an unknown package; each caller's runCatching turns that
     * into a failed Result.
     */
    private fun packageInfo(packageName: String, flags: Int): PackageInfo {
        val pm = context.packageManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pm.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else {
            @Suppress("DEPRECATION")
            pm.getPackageInfo(packageName, flags)
        }
    }

    /**
     * MATCH_DISABLED_COMPONENTS also lists components that are currently disabled. A component
     * type with no entries comes back as a null array, hence orEmpty().
     */
    override suspend fun loadComponents(packageName: String): Result<AppComponents> = withContext(Dispatchers.IO) {
        runCatching {
            val info = packageInfo(
                packageName,
                PackageManager.GET_ACTIVITIES or PackageManager.GET_SERVICES or PackageManager.GET_RECEIVERS or
                    PackageManager.GET_PROVIDERS or PackageManager.MATCH_DISABLED_COMPONENTS,
            )
            AppComponents(
                packageName = packageName,
                activities = info.activities.orEmpty().map { ComponentInfo(it.name, it.exported, it.permission) },
                services = info.services.orEmpty().map { ComponentInfo(it.name, it.exported, it.permission) },
                receivers = info.receivers.orEmpty().map { ComponentInfo(it.name, it.exported, it.permission) },
                providers = info.providers.orEmpty().map {
                    // Providers also keep their authority and separate read and write permissions,
                    // which other components lack.
                    ProviderInfo(it.name, it.authority, it.exported, it.readPermission, it.writePermission)
                },
            )
        }
    }

    /**
     * Builds a readable summary from PackageInfo rather than the AXML manifest itself: key: value
     * header lines, then one section per component type.
     */
    override suspend fun loadManifest(packageName: String): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val info = packageInfo(
                packageName,
                PackageManager.GET_PERMISSIONS or PackageManager.GET_ACTIVITIES or PackageManager.GET_SERVICES or
                    PackageManager.GET_RECEIVERS or PackageManager.GET_PROVIDERS or PackageManager.MATCH_DISABLED_COMPONENTS,
            )
            val appInfo = info.applicationInfo
            buildString {
                appendLine("package: ${info.packageName}")
                appendLine("versionName: ${info.versionName.orEmpty()}")
                appendLine("versionCode: ${PackageInfoCompat.getLongVersionCode(info)}")
                // SDK levels and sourceDir are printed only when applicationInfo is present.
                appInfo?.let {
                    appendLine("minSdkVersion: ${it.minSdkVersion}")
                    appendLine("targetSdkVersion: ${it.targetSdkVersion}")
                    appendLine("sourceDir: ${it.sourceDir}")
                    // The splits line appears only when the package has at least one split name.
                    it.splitNames?.takeIf { names -> names.isNotEmpty() }?.let { names ->
                        appendLine("splits: ${names.joinToString()}")
                    }
                }
                // Sections keep this fixed order; appendSection skips empty ones, and trimEnd()
                // below drops the final newline.
                appendSection("uses-permission", info.requestedPermissions.orEmpty().toList())
                appendSection("activity", info.activities.orEmpty().map { it.name })
                appendSection("service", info.services.orEmpty().map { it.name })
                appendSection("receiver", info.receivers.orEmpty().map { it.name })
                appendSection("provider", info.providers.orEmpty().map { it.name })
            }.trimEnd()
        }
    }

    /**
     * Writes a blank line, a heading with the count and two-space indented names, e.g. "activity
     * (2):" followed by "  a.Main" and "  a.Settings".
     */
    private fun StringBuilder.appendSection(title: String, names: List<String>) {
        if (names.isEmpty()) return
        appendLine()
        appendLine("$title (${names.size}):")
        names.forEach { appendLine("  $it") }
    }

    override suspend fun export(
        packageName: String,
        format: ExportFormat,
        encryption: BackupEncryptionConfig,
    ): Result<ExportedBackup> = withContext(Dispatchers.IO) {
        runCatching {
            val pm = context.packageManager
            // Flags 0 suffice because the exporters read only applicationInfo, packageName and
            // versionName.
            val info = packageInfo(packageName, 0)
            // Falls back to internal storage when external storage is unavailable and
            // getExternalFilesDir returns null; mkdirs() is harmless when the folder already
            // exists.
            val exportDir = (context.getExternalFilesDir("exports") ?: File(context.filesDir, "exports"))
                .apply { mkdirs() }
            val exported = when (format) {
                ExportFormat.APK -> ApkExporter(info, exportDir).invoke()
                ExportFormat.XAPK -> XapkExporter(exportDir, info, this@InstalledAppsRepositoryImpl, pm).invoke()
            }
            // The returned file may differ from the exported one, so the log and ExportedBackup
            // both use the path after encryption.
            val file = backupCryptoManager.applyEncryption(exported, encryption)
            operationLogger.logExport(packageName, file.absolutePath, format.name, encryption.method.name)
            ExportedBackup(file, encryption)
        }
    }

    /**
     * OBB-файлы пакета: из Android/obb/<пакет> в папке с выданным доступом (туда их копирует
     * установщик), иначе напрямую с диска, если папка читается.
     */
    internal suspend fun resolveObbFiles(packageName: String): List<DocumentFile> {
        // Reads the stored tree URI once; later changes to the preference do not affect this
        // export.
        val treeUri = userPreferences.obbTreeUriFlow.first()
        // A malformed or revoked URI yields null through runCatching, as does a missing
        // Android/obb/<package> folder, and both fall through to the direct path below.
        val dir = treeUri?.let { uri ->
            runCatching {
                DocumentFile.fromTreeUri(context, Uri.parse(uri))?.findFile("Android")?.findFile("obb")?.findFile(packageName)
            }.getOrNull()
        } ?: File(Environment.getExternalStorageDirectory(), "Android/obb/$packageName")
            .takeIf { it.canRead() }
            ?.let { DocumentFile.fromFile(it) }
        // Only plain files are returned, so subfolders are skipped; the result is empty when
        // neither source exists.
        return dir?.listFiles()?.filter { it.isFile }.orEmpty()
    }

    /**
     * The caller owns and closes zipStream; this only opens and closes one entry.
     */
    internal fun addFile(zipStream: ZipOutputStream, file: File, entryName: String) {
        zipStream.putNextEntry(ZipEntry(entryName))
        file.inputStream().use { it.copyTo(zipStream) }
        zipStream.closeEntry()
    }

    internal fun addDocumentFile(zipStream: ZipOutputStream, document: DocumentFile, entryPath: String) {
        // The input is opened before putNextEntry, so a document that cannot be opened throws
        // without leaving an empty entry in the archive.
        val input = context.contentResolver.openInputStream(document.uri)
            ?: error("Не удалось открыть ${document.name}")
        zipStream.putNextEntry(ZipEntry(entryPath))
        input.use { it.copyTo(zipStream) }
        zipStream.closeEntry()
    }

    /**
     * manifest.json in the XAPK layout; the installer reads package_name, version_*, *_sdk_version,
     * split_config and permissions back from it.
     */
    internal fun buildXapkManifest(
        info: PackageInfo,
        label: String,
        splits: List<SplitDescriptor>,
        obbs: List<ObbDescriptor>,
    ): String {
        val appInfo = info.applicationInfo
        // Size is taken from the installed sourceDir and split paths, not from the archive
        // entries.
        val apkSize = (listOfNotNull(appInfo?.sourceDir) + appInfo?.splitSourceDirs.orEmpty()).sumOf { File(it).length() }
        return JSONObject().apply {
            put("xapk_version", 2)
            put("package_name", info.packageName)
            put("name", label)
            // Version and SDK numbers are written as strings, with 0 when applicationInfo is null.
            put("version_code", PackageInfoCompat.getLongVersionCode(info).toString())
            put("version_name", info.versionName.orEmpty())
            put("min_sdk_version", (appInfo?.minSdkVersion ?: 0).toString())
            put("target_sdk_version", (appInfo?.targetSdkVersion ?: 0).toString())
            put("permissions", JSONArray(info.requestedPermissions.orEmpty().toList()))
            // Lists split ids without the base, e.g. entries base.apk and config.arm64_v8a.apk
            // give ["config.arm64_v8a"].
            put("split_config", JSONArray(splits.filter { it.type != "base" }.map { it.name.removeSuffix(".apk") }))
            // total_size adds OBB sizes to the APK bytes, e.g. 34 MB of APKs plus a 100 MB OBB
            // gives 134 MB.
            put("total_size", apkSize + obbs.sumOf { it.size })
            put("split_apks", JSONArray(splits.map { split ->
                JSONObject().put("file", split.name).put("id", if (split.type == "base") "base" else split.name.removeSuffix(".apk"))
            }))
            // Omitted entirely when there are no OBB files; the archive path doubles as the
            // install path.
            if (obbs.isNotEmpty()) {
                put("expansions", JSONArray(obbs.map { obb ->
                    JSONObject().put("file", obb.path).put("install_location", "EXTERNAL_STORAGE").put("install_path", obb.path)
                }))
            }
        }.toString(2)
    }

    override suspend fun loadPermissions(packageName: String): Result<List<PermissionStatus>> = withContext(Dispatchers.IO) {
        runCatching {
            val pm = context.packageManager
            val info = packageInfo(packageName, PackageManager.GET_PERMISSIONS)
            val requested = info.requestedPermissions.orEmpty()
            // requestedPermissionsFlags runs parallel to requestedPermissions; a null array or a
            // missing index counts as not granted.
            val flags = info.requestedPermissionsFlags
            requested.mapIndexed { index, name ->
                val permission = runCatching { pm.getPermissionInfo(name, 0) }.getOrNull()
                PermissionStatus(
                    name = name,
                    label = permission?.loadLabel(pm)?.toString() ?: name.substringAfterLast('.'),
                    granted = flags != null && flags.getOrElse(index) { 0 } and PackageInfo.REQUESTED_PERMISSION_GRANTED != 0,
                    isDangerous = permission != null &&
                        permission.protection == PermissionInfo.PROTECTION_DANGEROUS,
                )
            }.sortedWith(LoadPermissionsGrantedComparator(LoadPermissionsDangerComparator()))
        }
    }

    /**
     * Android 9 introduced signingInfo; older versions fill the deprecated signatures array
     * instead.
     */
    override suspend fun loadSignature(packageName: String): Result<SignatureInfo> = withContext(Dispatchers.IO) {
        runCatching {
            @Suppress("DEPRECATION")
            val info = packageInfo(
                packageName,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES,
            )
            val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val signing = info.signingInfo ?: error("Подпись не найдена")
                // With several signers the current APK signers are used, otherwise the certificate
                // history; either way only the first certificate is reported.
                if (signing.hasMultipleSigners()) signing.apkContentsSigners else signing.signingCertificateHistory
            } else {
                @Suppress("DEPRECATION")
                info.signatures
            }
            val signature = signatures?.firstOrNull() ?: error("Подпись не найдена")
            // The fingerprint is SHA-256 over these DER certificate bytes, formatted as uppercase
            // hex pairs joined by colons, e.g. 0x0A, 0xFF gives "0A:FF".
            val bytes = signature.toByteArray()
            val certificate = CertificateFactory.getInstance("X.509")
                .generateCertificate(ByteArrayInputStream(bytes)) as X509Certificate
            SignatureInfo(
                signer = certificate.subjectX500Principal.name,
                sha256 = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString(":") { "%02X".format(it) },
            )
        }
    }

    override suspend fun scanTrackers(packageName: String): Result<TrackerInfo> = withContext(Dispatchers.IO) {
        runCatching {
            val appInfo = packageInfo(packageName, 0).applicationInfo ?: error("Пакет не найден: $packageName")
            // Splits are scanned along with the base, since classes may live in any of them.
            val apkPaths = listOfNotNull(appInfo.sourceDir) + appInfo.splitSourceDirs.orEmpty()
            trackerScanner.scan(packageName, appInfo.loadLabel(context.packageManager).toString(), apkPaths)
        }
    }

    /**
     * Удаление идёт через системный диалог (ACTION_DELETE), по одному на пакет; список обновится по
     * рассылке PACKAGE_REMOVED, когда система удалит пакет.
     */
    override suspend fun uninstallPackages(packages: List<String>): Result<Unit> = runCatching {
        // An exception while starting one dialog stops the loop, and the remaining packages are
        // not requested.
        packages.forEach { packageName ->
            val intent = Intent(Intent.ACTION_DELETE, Uri.parse("package:$packageName"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context, not from an activity.
            context.startActivity(intent)
            // Logged as a request only, because the user may still cancel the system dialog.
            operationLogger.logUninstallRequest(packageName)
        }
    }
}

/** Строит снимок списка приложений и отдаёт его в поток наблюдателя. */
internal object ObserveInstalledAppsHelper {
    /**
     * The list is loaded on the caller's thread, which is IO inside observeInstalledApps because
     * of flowOn; send suspends while the channel is full.
     */
    suspend fun emitSnapshot(producerScope: ProducerScope<List<InstalledApp>>, repository: InstalledAppsRepositoryImpl) {
        producerScope.send(repository.loadInstalledApps())
    }
}
