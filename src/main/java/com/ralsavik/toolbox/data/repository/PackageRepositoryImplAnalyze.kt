/*
 * Turns a package URI into a PackageBundle on the IO dispatcher. A file URI whose file exists is
 * read in place and hashed. Any other URI is read through DocumentFile, checked against a size
 * limit, and copied with its hash into a fresh UUID folder under an import root picked by size. An
 * APK becomes a single base entry; any other kind is unpacked into that folder. The manifest,
 * signature and warnings are then read from the base artifact, falling back to the source file.
 */
package com.ralsavik.toolbox.data.repository

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.ralsavik.toolbox.domain.model.PackageBundle
import com.ralsavik.toolbox.domain.model.PackageFile
import com.ralsavik.toolbox.domain.model.PackageKind
import com.ralsavik.toolbox.util.DiagnosticLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.util.UUID

internal suspend fun PackageRepositoryImpl.analyze(uri: Uri): PackageBundle = withContext(Dispatchers.IO) {
    DiagnosticLogger.startPhase("PackageRepository.analyze()")
    DiagnosticLogger.log("URI: $uri")

    var fileName: String
    var fileSize: Long
    var cacheFile: File
    var workDir: File
    var contentHash: String
    // Set only for the file scheme with a non-null path; whether the file exists is checked below.
    val localFile = if (uri.scheme == "file") uri.path?.let { File(it) } else null
    DiagnosticLogger.log("isLocalFile: ${uri.scheme == "file"}, localFileFromUri: ${localFile?.absolutePath}")

    // Существующий локальный файл используется на месте, без копирования
    if (uri.scheme == "file" && localFile != null && localFile.exists()) {
        // A file URI whose file is missing does not fail here; it takes the DocumentFile branch
        // instead.
        cacheFile = localFile
        fileName = cacheFile.name
        fileSize = cacheFile.length()
        DiagnosticLogger.log("Локальный файл: $fileName, размер: ${fileSize / 1024 / 1024} MB")
        // A local file stays in place; it is unpacked into a fresh UUID folder of the import cache.
        workDir = File(selectImportRoot(fileSize), UUID.randomUUID().toString())
        // The folder is created even though nothing is copied, so unpacking and extractionDir both
        // have a directory.
        workDir.mkdirs()
        // No copy step produces a hash on this branch, so the whole local file is hashed here.
        contentHash = calculateFileHash(cacheFile)
        DiagnosticLogger.log("Hash вычислен: ${contentHash.take(16)}...")
    } else {
        // Получаем файл через DocumentFile (Storage Access Framework)
        DiagnosticLogger.log("Получаем DocumentFile...")
        val doc = DocumentFile.fromSingleUri(context, uri)
        // An unnamed document becomes "package.apk"; an unknown length becomes 0, which always
        // passes the limit below.
        fileName = doc?.name ?: "package.apk"
        fileSize = doc?.length() ?: 0L
        DiagnosticLogger.log("Файл: $fileName, размер: ${fileSize / 1024 / 1024} MB")

        // Проверка лимита размера файла для импорта (2 ГБ)
        if (fileSize > 2_147_483_648L) {
            // The limit applies only on this branch; exactly 2_147_483_648 bytes passes, and one
            // byte more throws before any folder is created.
            DiagnosticLogger.error("Файл слишком большой: ${toMegabytes(fileSize)} МБ")
            throw IOException("Файл слишком большой: ${toMegabytes(fileSize)} МБ.\n\n" +
                "Установка таких больших пакетов может не работать на некоторых устройствах из-за ограничений памяти.")
        }

        // Директория импорта выбирается по размеру файла
        DiagnosticLogger.log("Выбираем директорию для импорта...")
        val cacheRoot = selectImportRoot(fileSize)
        DiagnosticLogger.log("Директория импорта: ${cacheRoot.absolutePath}")
        // A random folder per import keeps two analyses of same-named files from writing into the
        // same place.
        workDir = File(cacheRoot, UUID.randomUUID().toString()).also { it.mkdirs() }
        DiagnosticLogger.log("Рабочая директория: ${workDir.absolutePath}")

        // Копируем во временный кэш с вычислением hash
        DiagnosticLogger.logCopyToCache(fileName, fileSize)
        // The copy and its hash come back from one call.
        val (extractedFile, hash) = uri.copyToCache(this@analyze, workDir, fileName)
        cacheFile = extractedFile
        contentHash = hash
        DiagnosticLogger.logCopyToCacheEnd(true)
    }

    val kind = detectKind(fileName)
    DiagnosticLogger.log("Тип пакета: $kind")

    // For an APK only files and basePath are given, and the single entry points straight at
    // cacheFile.
    val extraction = if (kind == PackageKind.APK) {
        PackageRepositoryImpl.BundleExtractionResult(
            files = listOf(
                PackageFile(
                    uri = Uri.fromFile(cacheFile),
                    displayName = fileName,
                    sizeBytes = cacheFile.length(),
                    isBase = true,
                    localPath = cacheFile.absolutePath,
                )
            ),
            basePath = cacheFile,
        )
    } else {
        // Other kinds are unpacked into workDir, which on the local branch is the empty folder
        // made earlier.
        unpackBundle(kind = kind, source = cacheFile, destinationDir = workDir)
    }

    DiagnosticLogger.log("Парсим манифест...")
    // If parsing the base artifact yields null, including when basePath is null, the whole source
    // file is parsed instead.
    val manifestMetadata = parseManifest(
        baseArtifact = extraction.basePath,
        manifestJson = extraction.manifestJson,
    ) ?: parseManifest(
        baseArtifact = cacheFile,
        manifestJson = extraction.manifestJson,
    )
    DiagnosticLogger.log("Манифест: packageName=${manifestMetadata?.packageName}, versionName=${manifestMetadata?.versionName}")

    DiagnosticLogger.log("Читаем подпись архива...")
    // The signature comes from the base APK when there is one, otherwise from the source file.
    val signature = readArchiveSignature(extraction.basePath ?: cacheFile)
    DiagnosticLogger.log("Подпись: ${signature?.signer ?: "не найдена"}")

    val extraWarnings = mutableListOf<String>()
    // The package-level signature check runs only when the manifest gave a package name.
    manifestMetadata?.packageName?.let { pkgName ->
        detectSignatureMismatch(pkgName, signature)?.let(extraWarnings::add)
    }
    detectSplitSignatureMismatch(extraction.files, signature)?.let(extraWarnings::add)
    // test-only APK нельзя установить обычным PackageInstaller — нужно adb install -t.
    if (isTestOnlyArchive(extraction.basePath)) {
        extraWarnings += "⚠️ APK помечен как test-only — обычная установка невозможна, требуется adb с флагом -t."
    }

    DiagnosticLogger.log("Анализ завершён успешно")
    DiagnosticLogger.endPhase("PackageRepository.analyze()")

    // Computed warnings come before the extraction notes, and extractionDir is set for every kind,
    // APK included.
    PackageBundle(
        kind = kind,
        files = extraction.files,
        manifest = manifestMetadata,
        signing = signature,
        baseApkPath = extraction.basePath?.absolutePath,
        derivedWarnings = extraWarnings + extraction.notes,
        obbFiles = extraction.obbFiles,
        extractionDir = workDir.absolutePath,
        sourceFileHash = contentHash,
    )
}
