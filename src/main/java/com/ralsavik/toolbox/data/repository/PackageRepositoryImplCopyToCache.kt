/*
 * Copies the content behind a URI into a named file in the given directory on Dispatchers.IO, and
 * returns that file with its SHA-256 hex digest. Before opening, it tries to persist read
 * permission on the URI and on the repository's alternative DownloadsProvider URI. Each candidate
 * gets up to three rounds of openInputStream and then openFileDescriptor. Hashing happens during
 * the copy, so the data is read only once.
 */
package com.ralsavik.toolbox.data.repository

import android.content.Intent
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.ralsavik.toolbox.util.DiagnosticLogger
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.DigestInputStream
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils

/**
 * Расширение для копирования файла из URI в кэш с логированием
 */
internal suspend fun android.net.Uri.copyToCache(
    impl: PackageRepositoryImpl,
    dir: File,
    fileName: String
): Pair<File, String> = withContext(Dispatchers.IO) {
    // Всегда сохранять в кэш с удобным именем
    val outFile = File(dir, fileName)

    // Пробуем получить альтернативный URI для DownloadsProvider MSF; исходный URI пробуется первым
    val resolvedMsf = impl.resolveDownloadsMsf(this@copyToCache)
    // The result is ignored, so the original URI stays a candidate even when its permission cannot
    // be persisted.
    takePersistableOnce(impl, this@copyToCache)
    // По возможности берём постоянное разрешение и на resolvedMsf
    var tookResolved = false
    if (resolvedMsf != this@copyToCache) tookResolved = takePersistableOnce(impl, resolvedMsf)

    // The original URI always goes first; the resolved one is added only if it differs and its
    // permission was taken.
    val candidates = buildList {
        add(this@copyToCache)
        if (resolvedMsf != this@copyToCache && tookResolved) add(resolvedMsf)
    }
    DiagnosticLogger.log("copyToCache: candidates=${candidates.joinToString()}")

    val maxAttempts = 3
    var lastErr: Throwable? = null
    // run returns the first stream that opens, through return@run; if every candidate and attempt
    // fails, it yields null and the throw below fires.
    val input: InputStream = run<InputStream?> {
        for (c in candidates) {
            DiagnosticLogger.logContentResolverOpen(c.toString())
            for (attempt in 1..maxAttempts) {
                val tag = "attempt $attempt, uri=$c"
                // 1) Основной способ — ContentResolver.openInputStream
                runCatching { impl.context.contentResolver.openInputStream(c) }
                    .onSuccess { s ->
                        if (s != null) return@run s.also {
                            DiagnosticLogger.logContentResolverOpenEnd(true, "success on $tag (openInputStream)")
                        }
                        DiagnosticLogger.logContentResolverOpenEnd(false, "openInputStream вернул null ($tag)")
                    }
                    .onFailure { t ->
                        lastErr = t
                        // lastErr keeps only the latest failure, and that is the message the final
                        // IOException reports.
                        DiagnosticLogger.logContentResolverOpenEnd(false, "${t::class.simpleName}: ${t.message} ($tag via openInputStream)")
                    }

                // 2) Fallback — ContentResolver.openFileDescriptor(c, "r")
                runCatching { impl.context.contentResolver.openFileDescriptor(c, "r") }
                    .onSuccess { pfd ->
                        if (pfd != null) return@run ParcelFileDescriptor.AutoCloseInputStream(pfd).also {
                            DiagnosticLogger.logContentResolverOpenEnd(true, "success on $tag (openFileDescriptor)")
                        }
                        DiagnosticLogger.logContentResolverOpenEnd(false, "openFileDescriptor вернул null ($tag)")
                    }
                    .onFailure { t ->
                        lastErr = t
                        DiagnosticLogger.logContentResolverOpenEnd(false, "${t::class.simpleName}: ${t.message} ($tag via openFileDescriptor)")
                    }

                // There is no pause after the last attempt, so a URI that fails every time costs
                // two 200 ms waits, 400 ms per candidate, before the next one is tried.
                if (attempt < maxAttempts) delay(200)
            }
        }
        null
    } ?: throw IOException("Не удалось открыть файл: ${lastErr?.message ?: "openInputStream вернул null"}")

    DiagnosticLogger.log("Начинаем копирование файла...")

    // Копирование через потоково-дайджест (без повторного чтения файла)
    var actualSha256 = ""
    // use closes the opened stream even if the copy throws; on the descriptor path, closing it
    // also closes the descriptor.
    input.use { raw ->
        val digest = MessageDigest.getInstance("SHA-256")
        DigestInputStream(raw, digest).use { dis ->
            FileUtils.copyInputStreamToFile(dis, outFile)
            // digest() is read only after the copy has consumed the whole stream; each byte
            // becomes two lowercase hex characters, giving 64 characters.
            actualSha256 = digest.digest().joinToString("") { "%02x".format(it) }
        }
    }

    // Диагностика завершения: размер файла и сокращённый хэш
    DiagnosticLogger.log("Копирование завершено. Размер: ${outFile.length()/1024/1024} MB, hash: ${actualSha256.take(16)}...")

    Pair(outFile, actualSha256)
}

// try to take persistable read permission; returns true if succeeded
private fun takePersistableOnce(impl: PackageRepositoryImpl, uri: Uri): Boolean = try {
    // Any failure, such as a SecurityException when no persistable grant exists, is caught and
    // returned as false, so the copy is not aborted.
    impl.context.contentResolver.takePersistableUriPermission(
        uri,
        Intent.FLAG_GRANT_READ_URI_PERMISSION
    )
    DiagnosticLogger.log("copyToCache: takePersistableUriPermission OK for $uri")
    true
} catch (t: Throwable) {
    DiagnosticLogger.log("copyToCache: takePersistableUriPermission fail for $uri: ${t.message}")
    false
}
