/*
 * Finds and removes leftover files for a set of package names in the app's own cache, external
 * files and workspace directories. scan builds the list of roots and checks each root's direct
 * children for a name containing any given package, ignoring case. It measures each match and
 * returns a report sorted largest first. delete takes report entries back, removes them
 * recursively and returns the bytes they held.
 */
package com.ralsavik.toolbox.data.storage

import android.content.Context
import android.os.Environment
import com.ralsavik.toolbox.domain.model.ResidualCleanupReport
import com.ralsavik.toolbox.domain.model.ResidualFile
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ResidualFileScanner @Inject constructor(
    @ApplicationContext private val context: Context
) {

    suspend fun scan(packages: Collection<String>): ResidualCleanupReport {
        // An empty collection returns a zero report without touching the filesystem, since no
        // child could match.
        if (packages.isEmpty()) {
            return ResidualCleanupReport(0L, emptyList())
        }
        val entries = buildRoots().flatMap { root ->
            scanRoot(root, packages)
        }
        val total = entries.sumOf { it.sizeBytes }
        // The total is summed before sorting; sizes 10, 300 and 40 give 350, ordered 300, 40, 10.
        return ResidualCleanupReport(total, entries.sortedByDescending { it.sizeBytes })
    }

    fun delete(items: List<ResidualFile>): Long {
        var reclaimed = 0L
        items.forEach { residual ->
            val file = File(residual.path)
            if (file.exists()) {
                // Size is measured before deletion because the file or tree is gone afterward;
                // paths that no longer exist add nothing.
                reclaimed += lengthOrDir(file)
                safeDeleteRecursively(file)
            }
        }
        return reclaimed
    }

    private fun scanRoot(root: File, packages: Collection<String>): List<ResidualFile> {
        if (!root.exists() || !root.canRead()) return emptyList()
        val results = mutableListOf<ResidualFile>()
        root.listFiles()?.forEach { child ->
            val matchPackage = packages.firstOrNull { pkg ->
                child.name.contains(pkg, ignoreCase = true)
            }
            if (matchPackage != null) {
                val size = lengthOrDir(child)
                // Empty files and directories holding no file bytes are left out of the report.
                if (size > 0) {
                    results.add(
                        ResidualFile(
                            matchPackage,
                            null,
                            child.absolutePath,
                            size
                        )
                    )
                }
            }
        }
        return results
    }

    private fun buildRoots(): List<File> {
        val roots = mutableListOf<File>()
        roots.add(context.cacheDir)
        context.externalCacheDir?.let(roots::add)

        // The parent of the external files directory is added as a root, so its other children are
        // scanned too.
        context.getExternalFilesDir(null)?.let { base ->
            base.parentFile?.let(roots::add)
        }

        context.getExternalFilesDir("exports")?.let(roots::add)
        context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.let(roots::add)

        roots.add(File(context.filesDir, "patch_workspace"))
        return roots.distinct()
    }

    private fun lengthOrDir(file: File): Long {
        return if (file.isFile) {
            file.length()
        } else {
            // Directories are sized by summing every regular file below them.
            file.walkTopDown()
                .filter { it.isFile }
                .sumOf { it.length() }
        }
    }

    private fun safeDeleteRecursively(target: File) {
        if (target.isDirectory) {
            // Children are removed first because File.delete only removes empty directories.
            target.listFiles()?.forEach { child -> safeDeleteRecursively(child) }
        }
        target.delete()
    }
}
