/*
 * Describes the three ways a torrent can be submitted for adding: a magnet URI, a file on disk, or
 * named raw bytes.
 */
package com.ralsavik.toolbox.domain.model

import java.io.File

sealed class AddTorrentRequest {
    data class FromMagnet(val magnetUri: String) : AddTorrentRequest()
    data class FromFile(val file: File) : AddTorrentRequest()
    data class FromBytes(val data: ByteArray, val name: String) : AddTorrentRequest() {
        /**
         * Compares array contents, since a data class alone would compare the ByteArray by
         * reference.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as FromBytes
            return data.contentEquals(other.data) && name == other.name
        }
        /**
         * Content-based hash kept consistent with equals.
         */
        override fun hashCode(): Int = data.contentHashCode() * 31 + name.hashCode()
    }
}
