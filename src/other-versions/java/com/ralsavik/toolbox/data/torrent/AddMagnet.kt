/*
 * Adds a torrent from a magnet link. It parses the link, points it at the download directory,
 * takes its best info hash and queues it on the shared session. The result is Success with that
 * hash or an Error.
 */
package com.ralsavik.toolbox.data.torrent

import com.ralsavik.toolbox.domain.model.AddTorrentResult
import java.io.File
import kotlin.jvm.internal.Ref
import org.libtorrent4j.SessionManager
import org.libtorrent4j.swig.error_code
import org.libtorrent4j.swig.libtorrent

internal fun addMagnet(
    service: TorrentService,
    magnetUri: String,
    currentSession: Ref.ObjectRef<SessionManager?>
): AddTorrentResult {
    return try {
        val downloadPath = service.getDownloadPath()
        val downloadDir = File(downloadPath)
        downloadDir.mkdirs()
        try {
            val errorCode = error_code()
            val params = libtorrent.parse_magnet_uri(magnetUri, errorCode)
            if (errorCode.value() != 0) {
                return AddTorrentResult.Error("Ошибка парсинга magnet: ${errorCode.message()}")
            }
            params.save_path = downloadPath
            // Left empty if reading the hash throws; the check below turns that into an Error.
            var hash = ""
            try {
                hash = params.info_hashes.get_best().to_hex()
            } catch (e: Exception) {
            }
            if (hash.isEmpty()) {
                return AddTorrentResult.Error("Не удалось извлечь info hash")
            }
            // The add is queued asynchronously, so Success means it was requested, not completed.
            currentSession.element!!.swig().async_add_torrent(params)
            return AddTorrentResult.Success(hash)
        } catch (e: IllegalArgumentException) {
            AddTorrentResult.Error("Неверный формат magnet-ссылки: ${e.message}")
        } catch (e: Exception) {
            AddTorrentResult.Error("Ошибка добавления: ${e.message}")
        }
    } catch (e: UnsatisfiedLinkError) {
        AddTorrentResult.Error("Ошибка нативной библиотеки: ${e.message}")
    } catch (e: Exception) {
        AddTorrentResult.Error(e.message ?: "Неизвестная ошибка")
    }
}
