/*
 * Copies an installed package's base APK into the export directory as
 * "<packageName>-<versionName>.apk" and returns that file, using the public source path when set,
 * else the private one.
 */
package com.ralsavik.toolbox.data.repository

import android.content.pm.PackageInfo
import java.io.File
import org.apache.commons.io.FileUtils

internal class ApkExporter(private val info: PackageInfo, private val exportDir: File) {

    fun invoke(): File {
        val sourceDir = info.applicationInfo!!.publicSourceDir ?: info.applicationInfo!!.sourceDir
        val sourceFile = File(sourceDir)
        val targetFile = File(exportDir, "${info.packageName}-${info.versionName}.apk")
        FileUtils.copyFile(sourceFile, targetFile)
        return targetFile
    }
}
