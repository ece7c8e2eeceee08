/*
 * Analyses an APK picked through a content URI. In one pass over the stream, the file is copied
 * into the cache directory while its MD5, SHA-1 and SHA-256 sums are computed. The package manager
 * then parses the copy for requested permissions and signing certificates, and the first JAR
 * signature block in the zip is read as a fallback. The signer certificate becomes a SignerInfo,
 * permissions with dangerous or signature protection become RiskyPermission entries, and
 * findings() turns these into a list of SecurityFinding entries. The result is a base ApkFileInfo
 * holding only file data, copied with the parsed fields, and the cache copy is deleted on every
 * exit path.
 */
package com.ralsavik.toolbox.ui.screen.security

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import androidx.core.content.pm.PackageInfoCompat
import com.ralsavik.toolbox.data.repository.HexByteFormatter
import java.io.File
import java.io.InputStream
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Permissions of the dangerous protection level that malware asks for most often. */
private val DANGEROUS_PERMISSIONS = setOf(
    "READ_SMS", "SEND_SMS", "RECEIVE_SMS", "RECEIVE_MMS", "READ_CONTACTS", "WRITE_CONTACTS",
    "READ_CALL_LOG", "WRITE_CALL_LOG", "CALL_PHONE", "READ_PHONE_STATE", "PROCESS_OUTGOING_CALLS",
    "RECORD_AUDIO", "CAMERA", "ACCESS_FINE_LOCATION", "ACCESS_BACKGROUND_LOCATION", "GET_ACCOUNTS",
    "READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE", "BODY_SENSORS",
).map { "android.permission.$it" }.toSet()

/** Permissions of the signature (special access) level that give control over the device. */
private val SIGNATURE_PERMISSIONS = setOf(
    "SYSTEM_ALERT_WINDOW", "BIND_ACCESSIBILITY_SERVICE", "BIND_DEVICE_ADMIN", "WRITE_SETTINGS",
    "REQUEST_INSTALL_PACKAGES", "PACKAGE_USAGE_STATS", "BIND_NOTIFICATION_LISTENER_SERVICE",
    "MANAGE_EXTERNAL_STORAGE", "QUERY_ALL_PACKAGES", "INSTALL_PACKAGES", "DELETE_PACKAGES",
).map { "android.permission.$it" }.toSet()

/**
 * Hashes the picked file and reads it as an APK. A file the package manager cannot parse still
 * gives its name, size and sums, with a DANGER finding; null means the file could not be read.
 */
internal suspend fun analyzeApkFile(context: Context, uri: Uri): ApkFileInfo? = withContext(Dispatchers.IO) {
    // The nanoTime suffix gives each call its own file name in the cache, so analyses running at
    // the same time do not share a copy.
    val copy = File(context.cacheDir, "security_center_${System.nanoTime()}.apk")
    try {
        // All three digests are fed from the same buffer, so the file is read only once.
        val md5 = MessageDigest.getInstance("MD5")
        val sha1 = MessageDigest.getInstance("SHA-1")
        val sha256 = MessageDigest.getInstance("SHA-256")
        // The package manager parses a path, so the file is copied to the cache while it is hashed.
        val input: InputStream = context.contentResolver.openInputStream(uri) ?: return@withContext null
        // read returns -1 at the end of the stream, and only the first read bytes of the buffer
        // are valid, so every update and write uses the range 0 to read.
        input.use { stream ->
            copy.outputStream().use { output ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                while (true) {
                    val read = stream.read(buffer)
                    if (read < 0) break
                    md5.update(buffer, 0, read)
                    sha1.update(buffer, 0, read)
                    sha256.update(buffer, 0, read)
                    output.write(buffer, 0, read)
                }
            }
        }
        // The name comes from the provider's display name, then from the URI's last path segment,
        // and finally from the cache file's own name.
        val base = ApkFileInfo(
            fileName = displayName(context, uri) ?: uri.lastPathSegment ?: copy.name,
            fileSize = copy.length(),
            md5 = md5.digest().joinToString("", transform = HexByteFormatter),
            sha1 = sha1.digest().joinToString("", transform = HexByteFormatter),
            sha256 = sha256.digest().joinToString("", transform = HexByteFormatter),
        )
        // Parsing first asks for permissions plus signatures, using GET_SIGNING_CERTIFICATES on
        // API 28 and later and GET_SIGNATURES below that. If that returns null, it retries with
        // permissions only. If both fail, the result is the base info with its hashes and a single
        // DANGER finding.
        val pm = context.packageManager
        @Suppress("DEPRECATION")
        val packageInfo = pm.getPackageArchiveInfo(
            copy.path,
            PackageManager.GET_PERMISSIONS or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageManager.GET_SIGNING_CERTIFICATES
            } else {
                PackageManager.GET_SIGNATURES
            }
        ) ?: pm.getPackageArchiveInfo(copy.path, PackageManager.GET_PERMISSIONS)
            ?: return@withContext base.copy(
                findings = listOf(
                    SecurityFinding(
                        FindingSeverity.DANGER,
                        "Не удалось разобрать APK",
                        "Файл повреждён или не является APK-пакетом"
                    )
                )
            )
        // Pointing both source paths at the copy lets getApplicationLabel below load the label
        // from the archive's own resources.
        val appInfo = packageInfo.applicationInfo
        appInfo?.sourceDir = copy.path
        appInfo?.publicSourceDir = copy.path
        // The signer the platform reports comes first, and the v1 block in the zip is the
        // fallback. When neither yields a certificate, signer is null and findings() reports a
        // missing signature.
        val signer = (signerCertificate(packageInfo) ?: v1SignerCertificate(copy))?.let(::signerInfo)
        // If the device knows the permission, its protection level decides, and a permission that
        // is neither dangerous nor signature is dropped. If getPermissionInfo fails, for example
        // for a custom permission, the name is checked against the two static sets instead. For
        // example, READ_SMS on a device that defines it as dangerous gives RiskyPermission(name,
        // true, false).
        val riskyPermissions = packageInfo.requestedPermissions.orEmpty().mapNotNull { name ->
            val protection = runCatching { pm.getPermissionInfo(name, 0).protection }.getOrNull()
            val dangerous = protection?.let { it == PermissionInfo.PROTECTION_DANGEROUS } ?: (name in DANGEROUS_PERMISSIONS)
            val signature = protection?.let { it == PermissionInfo.PROTECTION_SIGNATURE } ?: (name in SIGNATURE_PERMISSIONS)
            if (dangerous || signature) RiskyPermission(name, dangerous, signature) else null
        }
        // The findings use the same targetSdk, signer and permission list that are stored in the
        // result.
        base.copy(
            appName = appInfo?.let { pm.getApplicationLabel(it).toString() },
            packageName = packageInfo.packageName,
            versionName = packageInfo.versionName,
            versionCode = PackageInfoCompat.getLongVersionCode(packageInfo),
            minSdk = appInfo?.minSdkVersion,
            targetSdk = appInfo?.targetSdkVersion,
            signerInfo = signer,
            riskyPermissions = riskyPermissions,
            findings = findings(appInfo?.targetSdkVersion, signer, riskyPermissions)
        )
    } catch (e: Exception) {
        // Any exception from reading, copying, parsing or certificate decoding gives null, the
        // same as a URI that cannot be opened.
        null
    } finally {
        // The finally block also runs on the early returns above, so no copy is left in the cache.
        copy.delete()
    }
}

/**
 * Returns the provider's DISPLAY_NAME, or null when there is no cursor, no row, or the query
 * throws.
 */
private fun displayName(context: Context, uri: Uri): String? = runCatching {
    context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) cursor.getString(0) else null
    }
}.getOrNull()

/**
 * Only the first signer is used. Its bytes are decoded as an X.509 certificate, and an empty or
 * missing array returns null so that the caller falls back to the v1 block.
 */
private fun signerCertificate(packageInfo: PackageInfo): X509Certificate? {
    val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        packageInfo.signingInfo?.apkContentsSigners
    } else {
        @Suppress("DEPRECATION")
        packageInfo.signatures
    }
    val signature = signatures?.firstOrNull() ?: return null
    return CertificateFactory.getInstance("X.509")
        .generateCertificate(signature.toByteArray().inputStream()) as X509Certificate
}

/**
 * Reads the certificate of the v1 (JAR) signature block, for a platform that parsed the APK but
 * gave no signer.
 */
private fun v1SignerCertificate(file: File): X509Certificate? = runCatching {
    // The block is the first META-INF entry whose extension, compared in upper case, is RSA, DSA
    // or EC, such as META-INF/CERT.RSA. The first certificate decoded from it is returned, and any
    // failure or non-X.509 result gives null.
    ZipFile(file).use { zip ->
        val block = zip.entries().asSequence().firstOrNull {
            it.name.startsWith("META-INF/") && it.name.substringAfterLast('.').uppercase() in setOf("RSA", "DSA", "EC")
        } ?: return@use null
        CertificateFactory.getInstance("X.509").generateCertificates(zip.getInputStream(block))
            .firstOrNull() as? X509Certificate
    }
}.getOrNull()

/**
 * Each part is split at its first '=' only, so values that contain '=' stay whole, and keys are
 * upper-cased. toMap keeps the last value of a repeated key. For example, "CN=Name,O=Org\,
 * Inc,C=RU" maps CN to Name, O to "Org\, Inc" and C to RU.
 */
private fun signerInfo(certificate: X509Certificate): SignerInfo {
    // RFC 2253 names look like "CN=Name,OU=Unit,O=Org,C=RU"; escaped commas are kept in values.
    val parts = certificate.subjectX500Principal.getName("RFC2253").split(Regex("(?<!\\\\),"))
        .mapNotNull { part -> part.split('=', limit = 2).takeIf { it.size == 2 }?.let { it[0].trim().uppercase() to it[1].trim() } }
        .toMap()
    // Both validity dates are formatted as day.month.year in the device's default locale.
    val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
    val validToMs = certificate.notAfter.time
    // toDays truncates toward zero, so 47 hours left gives 1 day, and a certificate that expired
    // 36 hours ago gives -1. The fingerprint is SHA-256 over the DER encoding, written as
    // colon-separated upper-case hex pairs.
    val now = System.currentTimeMillis()
    return SignerInfo(
        commonName = parts["CN"],
        organization = parts["O"],
        organizationUnit = parts["OU"],
        country = parts["C"],
        validFrom = dateFormat.format(certificate.notBefore),
        validTo = dateFormat.format(Date(validToMs)),
        validToMs = validToMs,
        isExpired = validToMs < now,
        daysUntilExpiry = TimeUnit.MILLISECONDS.toDays(validToMs - now),
        sha256Fingerprint = MessageDigest.getInstance("SHA-256").digest(certificate.encoded)
            .joinToString(":") { "%02X".format(it) }
    )
}

/**
 * Findings are added in a fixed order: signature problems, SMS access, signature-level
 * permissions, other dangerous permissions, then an old targetSdk. A missing signer is DANGER, and
 * expiry is checked only when a signer exists.
 */
private fun findings(targetSdk: Int?, signer: SignerInfo?, riskyPermissions: List<RiskyPermission>): List<SecurityFinding> = buildList {
    if (signer == null) {
        add(SecurityFinding(FindingSeverity.DANGER, "Подпись не найдена", "APK не подписан или подпись не читается"))
    } else if (signer.isExpired) {
        add(SecurityFinding(FindingSeverity.WARNING, "Сертификат истёк", "Срок действия подписи закончился ${signer.validTo}"))
    }
    // The debug check looks for "Android Debug" in the common name, ignoring case, and is
    // independent of expiry.
    if (signer?.commonName?.contains("Android Debug", ignoreCase = true) == true) {
        add(SecurityFinding(FindingSeverity.WARNING, "Отладочная подпись", "APK подписан отладочным ключом Android"))
    }
    // SMS permissions are matched by substring in the full name. The dangerous-permission entry
    // below leaves them out, so a dangerous SMS permission is listed only once. Details are the
    // short names after the last dot, for example "READ_SMS, SEND_SMS".
    val sms = riskyPermissions.filter { "SMS" in it.name }
    if (sms.isNotEmpty()) {
        add(SecurityFinding(FindingSeverity.DANGER, "Доступ к SMS", sms.joinToString { it.name.substringAfterLast('.') }))
    }
    if (riskyPermissions.any { it.isSignature }) {
        add(SecurityFinding(FindingSeverity.WARNING, "Особые разрешения", riskyPermissions.filter { it.isSignature }.joinToString { it.name.substringAfterLast('.') }))
    }
    if (riskyPermissions.any { it.isDangerous && "SMS" !in it.name }) {
        add(SecurityFinding(FindingSeverity.INFO, "Опасные разрешения", riskyPermissions.filter { it.isDangerous && "SMS" !in it.name }.joinToString { it.name.substringAfterLast('.') }))
    }
    // A targetSdk below 23 (M) gives a WARNING, and a null targetSdk skips the check.
    if (targetSdk != null && targetSdk < Build.VERSION_CODES.M) {
        add(SecurityFinding(FindingSeverity.WARNING, "Устаревший targetSdk", "targetSdk $targetSdk: разрешения выдаются при установке без запроса"))
    }
}
