/*
 * Unpacks a bundle archive into a work directory and returns its split APKs, OBB files, an
 * optional JSON manifest and user-facing notes. invoke first checks free space, purging the
 * imports cache once if it is short, and then walks the zip in phases: deduplicate APK entries by
 * basename, filter ABI splits against the device ABIs, extract the APKs while marking a base, then
 * handle OBB and manifest entries. After the zip is closed it makes sure some APK is the base,
 * deletes the source archive and drops archive references from the results. Copying, parsing,
 * validation and size formatting are delegated to the repository.
 */
package com.ralsavik.toolbox.data.repository

import android.net.Uri
import android.util.Log
import com.ralsavik.toolbox.domain.model.ObbFile
import com.ralsavik.toolbox.domain.model.PackageFile
import com.ralsavik.toolbox.domain.model.PackageKind
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import org.json.JSONObject

/**
 * Uses the repository's tag, so these log lines appear under the same tag as the repository's own.
 */
private const val TAG = "PackageRepositoryImpl"

/**
 * The source archive is deleted at the end of invoke, so a second invoke on the same instance
 * would find it gone.
 */
internal class UnpackBundle(
    private val archive: File,
    private val workDir: File,
    private val repository: PackageRepositoryImpl,
    private val kind: PackageKind,
) {
    suspend fun invoke(): PackageRepositoryImpl.BundleExtractionResult {
        val archiveSize = archive.length()
        // For example, a 200 MB archive needs 600 MB of usable space in workDir.
        val requiredSpace = archiveSize * 3
        var available = workDir.usableSpace
        
        Log.d(TAG, "unpackBundle: archive=${repository.toMegabytes(archive.length())}MB, required=${repository.toMegabytes(requiredSpace)}MB, available=${repository.toMegabytes(available)}MB")
        
        // Require three times the archive size in free space
        if (available < requiredSpace) {
            // Cleanup imports cache
            repository.purgeImportsCache(workDir.parentFile ?: workDir)
            // Space is re-read after purging workDir's parent, or workDir itself when it has no
            // parent.
            available = workDir.usableSpace
            Log.d(TAG, "After purge: available=${repository.toMegabytes(available)}MB")
            
            if (available < requiredSpace) {
                // The message gives the archive size, the required space and the available space
                // in megabytes.
                throw IOException(
                    "Недостаточно места для распаковки архива.\n\n" +
                    "Размер архива: ${repository.toMegabytes(archiveSize)} МБ\n" +
                    "Требуется места: ${repository.toMegabytes(requiredSpace)} МБ\n" +
                    "Доступно: ${repository.toMegabytes(available)} МБ\n\n" +
                    "Освободите место в памяти устройства и попробуйте снова."
                )
            }
        }
        
        // baseApk and manifest are vars because the lambdas inside the zip block assign them.
        val allApks = mutableListOf<PackageFile>()
        val obbFiles = mutableListOf<ObbFile>()
        val notes = mutableListOf<String>()
        var baseApk: File? = null
        var manifest: JSONObject? = null

        // use closes the zip even when validation or a copy throws. APKM validation runs before
        // anything is written to workDir.
        ZipFile(archive).use { zipFile ->
            // Validate APKM structure before extraction.
            if (kind == PackageKind.APKM) {
                repository.validateApkmArchive(zipFile)
            }

            // Phase 1: collect APK entries, deduplicating by lowercase basename.
            // Of two entries with the same basename, the larger one is kept.
            val apkEntriesByBasename = linkedMapOf<String, ZipEntry>()
            // Non-APK entries are held back so that every APK is extracted before any OBB or
            // manifest entry is handled.
            val nonApkEntries = mutableListOf<ZipEntry>()
            val entries = zipFile.entries()

            while (entries.hasMoreElements()) {
                val entry = entries.nextElement()
                if (entry.isDirectory) continue

                val entryName = entry.name
                // Only names that start with __MACOSX are skipped, which means a top-level folder
                // of that name.
                if (entryName.startsWith("__MACOSX")) continue

                val lowerName = entryName.lowercase()
                if (!lowerName.endsWith(".apk")) {
                    nonApkEntries += entry
                    continue
                }

                // The key ignores folders and case, so "splits/Base.APK" and "base.apk" collide on
                // "base.apk".
                val basename = entry.name.substringAfterLast('/').lowercase()
                val existing = apkEntriesByBasename[basename]
                when {
                    existing == null ->
                        apkEntriesByBasename[basename] = entry
                    // When the sizes are equal, the else branch runs and the entry seen first is
                    // kept.
                    entry.size > existing.size -> {
                        Log.w(TAG, "Duplicate APK basename '$basename'; keeping larger entry (${entry.size} > ${existing.size})")
                        apkEntriesByBasename[basename] = entry
                    }
                    else ->
                        Log.w(TAG, "Skipping duplicate APK basename '$basename' (smaller: ${entry.size} <= ${existing.size})")
                }
            }

            // Phase 2: ABI filtering.
            // Splits without an ABI are always kept; of the ABI splits only those for the
            // first device ABI present in the bundle are kept.
            val deviceAbis = repository.deviceSupportedAbis
            // The LinkedHashMap keeps zip order, so extraction order follows the archive.
            val apkEntriesWithAbi = apkEntriesByBasename.values.map { entry ->
                entry to repository.extractAbiFromSplitName(entry.name)
            }
            val nodpiEntries = apkEntriesWithAbi.filter { (_, abi) -> abi == null }
            val abiEntries   = apkEntriesWithAbi.mapNotNull { (e, abi) -> abi?.let { e to it } }

            val abisInBundle = abiEntries.map { (_, abi) -> abi }.toSet()
            // Device ABI order decides the choice. With device [arm64-v8a, armeabi-v7a] and bundle
            // {armeabi-v7a, x86}, armeabi-v7a is chosen.
            val chosenAbi = deviceAbis.firstOrNull { it in abisInBundle }

            val abiEntriesFiltered = when {
                abiEntries.isEmpty() -> emptyList() // no ABI splits at all
                chosenAbi != null -> {
                    val kept    = abiEntries.filter { (_, abi) -> abi == chosenAbi }
                    // For example, with three ABI splits of which one matches, skipped is 2 and a
                    // note is added.
                    val skipped = abiEntries.size - kept.size
                    Log.d(TAG, "ABI filter: device=$deviceAbis, bundle=$abisInBundle, selected=$chosenAbi, kept=${kept.size}, skipped=$skipped")
                    if (skipped > 0) notes += "Выбраны сплит-APK для архитектуры $chosenAbi (пропущено $skipped несовместимых)"
                    kept.map { (e, _) -> e }
                }
                else -> {
                    // Bundle contains ABI splits, but none matching the device.
                    Log.w(TAG, "ABI mismatch: bundle has [${abisInBundle.joinToString(",")}], device supports [${deviceAbis.joinToString(",")}]")
                    // In this case every ABI split is dropped and only splits without an ABI are
                    // extracted.
                    notes += "⚠️ В пакете нет сплит-APK для архитектуры устройства (${deviceAbis.joinToString(", ")}). Доступны только: ${abisInBundle.joinToString(", ")}. Установка может завершиться ошибкой."
                    emptyList()
                }
            }

            // Splits without ABI + ABI-matched splits — everything we actually want to extract
            val apkEntries = nodpiEntries.map { (e, _) -> e } + abiEntriesFiltered

            // Phase 3: extract APKs and mark the base entry.
            val baseEntry = repository.pickBaseEntry(apkEntries)
            // Splits without an ABI are extracted first, followed by the matched ABI splits.
            apkEntries.forEach { entry ->
                val extracted = repository.copyZipEntry(zipFile, entry, workDir)
                // An entry is marked as base only if it is the very object that pickBaseEntry
                // returned.
                val isBase = entry === baseEntry
                Log.d(TAG, "Extracted APK: ${entry.name} -> ${extracted.absolutePath}, size=${extracted.length()}, isBase=$isBase")
                if (isBase) baseApk = extracted
                allApks += PackageFile(
                    uri = Uri.fromFile(extracted),
                    displayName = extracted.name,
                    sizeBytes = extracted.length(),
                    isBase = isBase,
                    localPath = extracted.absolutePath,
                    archivePath = archive.absolutePath,
                    archiveEntryName = entry.name
                )
            }

            // Phase 4: non-APK entries — OBBs and manifest files.
            nonApkEntries.forEach { entry ->
                val lowerName = entry.name.lowercase()
                when {
                    lowerName.endsWith(".obb") && kind == PackageKind.XAPK -> {
                        // "Android/obb/com.app/main.obb" gives "com.app/main.obb". Without that
                        // prefix the result is blank and falls back to the file name below. An
                        // .obb in a non-XAPK bundle matches no branch and is ignored.
                        val relativePath = entry.name.substringAfter("Android/obb/", "")
                        val obbTarget = repository.copyZipEntry(zipFile, entry, File(workDir, "obb"))
                        obbFiles += ObbFile(
                            displayName = obbTarget.name,
                            sizeBytes = obbTarget.length(),
                            relativePath = relativePath.ifBlank { obbTarget.name },
                            localPath = obbTarget.absolutePath
                        )
                    }
                    // manifest.json is checked first, and the last one found wins. meta.json is
                    // read only for APKM and only while no manifest is set. A manifest.json that
                    // comes later still overwrites it.
                    lowerName.endsWith("manifest.json") -> {
                        manifest = repository.readJsonEntry(zipFile, entry)
                    }
                    lowerName.endsWith("meta.json") && kind == PackageKind.APKM && manifest == null -> {
                        manifest = repository.readMetaManifest(zipFile, entry)
                    }
                }
            }
        }

        // The exception is thrown after the zip is closed. Files already extracted stay in
        // workDir.
        if (allApks.isEmpty()) {
            throw IllegalStateException("Не найдено APK внутри архива $kind")
        }

        // If no APK was marked as base, promote the largest one and move it to the front.
        if (allApks.none { it.isBase }) {
            // With sizes [10, 50, 30], index 1 is promoted, and the list becomes [50, 10, 30] with
            // the base first.
            val idx = allApks.indices.maxByOrNull { allApks[it].sizeBytes } ?: 0
            val promoted = allApks[idx].copy(isBase = true)
            allApks.removeAt(idx)
            allApks.add(0, promoted)
            // The base file is rebuilt from the promoted APK's local path.
            baseApk = promoted.localPath?.let { File(it) }
            Log.w(TAG, "No explicit base APK found; promoted ${promoted.displayName} as base")
        }

        // Delete source archive to free space
        if (archive.exists()) {
            // A failed delete is only logged and does not stop the result from being returned.
            val deleted = archive.delete()
            Log.d(TAG, "unpackBundle: deleted source archive ${archive.name}, success=$deleted, freed ${repository.toMegabytes(archiveSize)}MB")
        }

        // Clear the source archive and entry references from every APK.
        val apksWithoutSource = allApks.map { it.copy(archivePath = null, archiveEntryName = null) }
        // The archive may already be deleted above, so these references are cleared instead of
        // being left pointing at a missing file.
        allApks.clear()
        allApks.addAll(apksWithoutSource)

        if (obbFiles.isNotEmpty()) {
            // The note is added only when at least one OBB was extracted, which can happen only
            // for XAPK.
            notes += "В архиве найдены файлы OBB (${obbFiles.size}). Они будут скопированы автоматически при наличии разрешений."
        }

        // basePath is null only if no APK was marked base and the promoted one has no localPath.
        return PackageRepositoryImpl.BundleExtractionResult(
            files = allApks,
            basePath = baseApk,
            manifestJson = manifest,
            obbFiles = obbFiles,
            notes = notes
        )
    }
}
