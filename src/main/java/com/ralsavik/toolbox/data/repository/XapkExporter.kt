/*
 * Builds an .xapk zip for an installed package in the export directory. It writes the base APK as
 * base.apk, then each split APK, then each named OBB document under Android/obb/<package>/. Last
 * comes a manifest.json that the repository builds from descriptors gathered while those entries
 * are written. Both descriptor lists must be complete before the manifest is built, so the
 * manifest has to stay the final entry.
 */
package com.ralsavik.toolbox.data.repository

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.ralsavik.toolbox.data.repository.InstalledAppsRepositoryImpl.ObbDescriptor
import com.ralsavik.toolbox.data.repository.InstalledAppsRepositoryImpl.SplitDescriptor
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

internal class XapkExporter(private val exportDir: File, private val info: PackageInfo, private val repository: InstalledAppsRepositoryImpl, private val pm: PackageManager) {

    suspend fun invoke(): File {
        val targetFile = File(exportDir, "${info.packageName}-${info.versionName}.xapk")
        val splitDescriptors = mutableListOf<SplitDescriptor>()
        val obbDescriptors = mutableListOf<ObbDescriptor>()

        // OBB files are resolved before the zip stream opens, so the lookup finishes before any
        // output is written.
        val obbFiles = repository.resolveObbFiles(info.packageName)

        ZipOutputStream(FileOutputStream(targetFile)).use { zipStream ->
            val baseSource = File(info.applicationInfo!!.publicSourceDir ?: info.applicationInfo!!.sourceDir)
            repository.addFile(zipStream, baseSource, "base.apk")
            splitDescriptors.add(SplitDescriptor("base.apk", "base"))

            // Public split paths first; the private ones only when no public split is listed
            val splitSources = info.applicationInfo!!.splitPublicSourceDirs?.toList().orEmpty()
                .ifEmpty { info.applicationInfo!!.splitSourceDirs?.toList().orEmpty() }
            val splitNames = info.applicationInfo!!.splitNames?.toList().orEmpty()

            splitSources.forEachIndexed { index, sourcePath ->
                val file = File(sourcePath)
                // The name comes from splitNames at the same index, else from the file name
                // without its extension, else split_<index>. For example, an unnamed third split
                // stored as ".apk" becomes split_2.
                val name = splitNames.getOrNull(index) ?: file.nameWithoutExtension.ifBlank { "split_$index" }
                // Appends .apk only when it is missing, so "config.en" becomes "config.en.apk" and
                // "config.en.apk" stays as it is.
                val entryName = buildString {
                    append(name)
                    if (!endsWith(".apk")) append(".apk")
                }
                repository.addFile(zipStream, file, entryName)
                splitDescriptors.add(SplitDescriptor(entryName, "split"))
            }

            obbFiles.forEach { obbDoc ->
                val name = obbDoc.name ?: return@forEach
                val entryPath = "Android/obb/${info.packageName}/$name"
                repository.addDocumentFile(zipStream, obbDoc, entryPath)
                obbDescriptors.add(ObbDescriptor(entryPath, obbDoc.length()))
            }

            val manifest = repository.buildXapkManifest(
                info,
                info.applicationInfo!!.loadLabel(pm).toString(),
                splitDescriptors,
                obbDescriptors,
            )
            // The manifest entry is written after every APK and OBB entry, once both descriptor
            // lists are filled. The use block then closes the stream, which finishes the zip
            // before the file is returned.
            zipStream.putNextEntry(ZipEntry("manifest.json"))
            zipStream.write(manifest.toByteArray(Charsets.UTF_8))
            zipStream.closeEntry()
        }
        return targetFile
    }
}
