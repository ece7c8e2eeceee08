/*
 * Adds a torrent from a local .torrent file. It validates the file, parses it into TorrentInfo,
 * reads its info hash and starts the download on the shared session into the service's download
 * directory. The result is Success with the hash or an Error.
 */
package com.ralsavik.toolbox.data.torrent

import com.ralsavik.toolbox.domain.model.AddTorrentResult
import java.io.File
import kotlin.jvm.internal.Ref
import org.libtorrent4j.SessionManager
import org.libtorrent4j.TorrentInfo

internal fun addTorrentFile(
    file: File,
    service: TorrentService,
    currentSession: Ref.ObjectRef<SessionManager?>
): AddTorrentResult {
    return try {
        // Checks run cheapest first, so a missing, unreadable or empty file is rejected before any
        // native parsing.
        if (!file.exists()) {
            return AddTorrentResult.Error("Файл не найден")
        }
        if (!file.canRead()) {
            return AddTorrentResult.Error("Нет доступа к файлу")
        }
        val fileSize = file.length()
        if (fileSize == 0L) {
            return AddTorrentResult.Error("Файл пустой")
        }
        // The cap is 10 * 1024 * 1024 = 10,485,760 bytes; a file of 10,485,761 bytes is rejected.
        if (fileSize > 10 * 1024 * 1024) {
            return AddTorrentResult.Error("Файл слишком большой (макс. 10 МБ)")
        }
        val downloadPath = service.getDownloadPath()
        val downloadDir = File(downloadPath)
        downloadDir.mkdirs()
        val torrentInfo = try {
            TorrentInfo(file)
        } catch (e: IllegalArgumentException) {
            return AddTorrentResult.Error("Неверный формат .torrent файла")
        } catch (e: Exception) {
            return AddTorrentResult.Error("Ошибка чтения .torrent файла: ${e.message}")
        }
        val torrentHash = torrentInfo.infoHash().toHex()
        try {
            // A null session throws at !! and is reported through the catch below.
            currentSession.element!!.download(torrentInfo, File(downloadPath))
            return AddTorrentResult.Success(torrentHash)
        } catch (e: Exception) {
            return AddTorrentResult.Error("Ошибка добавления торрента: ${e.message}")
        }
    } catch (e: UnsatisfiedLinkError) {
        AddTorrentResult.Error("Ошибка нативной библиотеки: ${e.message}")
    } catch (e: Exception) {
        AddTorrentResult.Error(e.message ?: "Неизвестная ошибка")
    }
}
