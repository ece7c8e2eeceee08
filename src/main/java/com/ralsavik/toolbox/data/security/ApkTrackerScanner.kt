package com.ralsavik.toolbox.data.security

import com.ralsavik.toolbox.data.remote.trackers.TrackerCatalog
import com.ralsavik.toolbox.data.remote.trackers.TrackerCatalogExtended
import com.ralsavik.toolbox.domain.model.TrackerInfo
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.ZipFile
import javax.inject.Inject

/**
 * Ищет трекеры в приложении: читает имена классов из classes*.dex его APK и сверяет их с
 * каталогами TrackerCatalog и TrackerCatalogExtended.
 */
class ApkTrackerScanner @Inject constructor() {

    /**
     * Scans every APK given (base and splits). A file that cannot be read adds no class names.
     */
    @Suppress("DEPRECATION")
    fun scan(packageName: String, label: String, apkPaths: List<String>): TrackerInfo {
        val source = apkPaths.flatMap { readClassNames(File(it)) }.joinToString("\n")
        val (packages, libraries) = TrackerCatalog.detect(source)
        return TrackerInfo(
            packageName = packageName,
            label = label,
            detectedTrackers = TrackerCatalogExtended.detect(source),
            trackerPackages = packages,
            trackerLibraries = libraries
        )
    }

    /**
     * Class names, dotted ("com.stripe.android.Stripe"), of every classes*.dex in the APK.
     */
    fun readClassNames(apk: File): List<String> = runCatching {
        ZipFile(apk).use { zip ->
            zip.entries().asSequence()
                .filter { DEX_ENTRY.matches(it.name) }
                .flatMap { entry -> dexTypeNames(zip.getInputStream(entry).use { it.readBytes() }) }
                .toList()
        }
    }.getOrDefault(emptyList())

    /**
     * Reads the DEX type_ids table: each entry indexes string_ids, whose string_data is a uleb128
     * length followed by the MUTF-8 descriptor ("Lcom/stripe/android/Stripe;"). Only class
     * descriptors are kept.
     */
    private fun dexTypeNames(dex: ByteArray): List<String> {
        val buf = ByteBuffer.wrap(dex).order(ByteOrder.LITTLE_ENDIAN)
        if (dex.size < HEADER_SIZE || String(dex, 0, 3, Charsets.US_ASCII) != "dex") return emptyList()
        val stringIdsOff = buf.getInt(0x3C)
        val typeIdsSize = buf.getInt(0x40)
        val typeIdsOff = buf.getInt(0x44)
        return (0 until typeIdsSize).mapNotNull { i ->
            val stringIdx = buf.getInt(typeIdsOff + i * 4)
            var pos = buf.getInt(stringIdsOff + stringIdx * 4)
            while (dex[pos].toInt() and 0x80 != 0) pos++ // skip uleb128 utf16_size
            pos++
            var end = pos
            while (dex[end].toInt() != 0) end++
            val descriptor = String(dex, pos, end - pos, Charsets.UTF_8)
            if (descriptor.startsWith("L") && descriptor.endsWith(";")) {
                descriptor.substring(1, descriptor.length - 1).replace('/', '.')
            } else null
        }
    }

    private companion object {
        const val HEADER_SIZE = 0x70
        val DEX_ENTRY = Regex("classes\\d*\\.dex")
    }
}
