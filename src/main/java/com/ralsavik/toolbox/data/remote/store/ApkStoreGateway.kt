/*
 * Scrapes the search pages of two APK stores and maps each result row to a StoreEntry tagged with
 * its store. Each search runs the blocking Jsoup fetch on the IO dispatcher, and fetch failures
 * reach the caller uncaught.
 */
package com.ralsavik.toolbox.data.remote.store

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.jsoup.Jsoup

@Singleton
class ApkStoreGateway @Inject constructor() {

    suspend fun searchApkPure(query: String): List<StoreEntry> = withContext(Dispatchers.IO) {
        // A blank query returns an empty list without making any request.
        if (query.isBlank()) return@withContext emptyList()
        val doc = Jsoup.connect("https://apkpure.com/ru/search?q=${encode(query)}")
            .get()
        doc.select(".search-dl li").mapNotNull { el ->
            val title = el.selectFirst("p")?.text() ?: return@mapNotNull null
            // absUrl resolves a relative href against the page URL, and a row lacking either
            // element is skipped rather than failing the whole search.
            val url = el.selectFirst("a")?.absUrl("href") ?: return@mapNotNull null
            StoreEntry(title, url, StoreSource.APKPURE)
        }
    }

    suspend fun searchApkMirror(query: String): List<StoreEntry> = withContext(Dispatchers.IO) {
        if (query.isBlank()) return@withContext emptyList()
        val doc = Jsoup.connect("https://www.apkmirror.com/?post_type=app_release&searchtype=apk&s=${encode(query)}")
            .get()
        doc.select(".appRow").mapNotNull { el ->
            val title = el.selectFirst(".appRow-title")?.text() ?: return@mapNotNull null
            val url = el.selectFirst("a")?.absUrl("href") ?: return@mapNotNull null
            StoreEntry(title, url, StoreSource.APKMIRROR)
        }
    }
}

/**
 * Form-encodes as UTF-8, so "file manager" becomes "file+manager".
 */
private fun encode(input: String): String = URLEncoder.encode(input, StandardCharsets.UTF_8.toString())
