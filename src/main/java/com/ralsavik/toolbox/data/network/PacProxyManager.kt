/*
 * Decides for each host whether traffic goes through an HTTP proxy or straight out, using domain
 * regexes and a host:port taken from a downloaded PAC script. loadPacFile tries the primary URL,
 * then the backup URL, then the last cached script, and finally a built-in domain list. Each
 * source that succeeds replaces the shared pattern set and proxy address, through parsePacFile or
 * loadFallbackDomains. findProxyForUrl matches hosts against that set and keeps each answer per
 * host in proxyCache. No load path clears that cache, so clearCache has to follow a reload or
 * setPreloadedConfig before lookups see the new rules.
 */
package com.ralsavik.toolbox.data.network

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Manager for PAC (Proxy Auto-Config) file operations.
 * Downloads PAC from server, parses it, and provides proxy routing decisions.
 */
class PacProxyManager {
    
    companion object {
        private const val TAG = "PacProxyManager"
        private const val PAC_URL = "http://203.0.113.10/proxy.pac"
        private const val PAC_URL_BACKUP = "http://pac-proxy.example/proxy.pac"
        private const val TIMEOUT_MS = 10000
        
        // Default proxy address if not found in PAC
        private const val DEFAULT_PROXY_HOST = "pac-proxy.example"
        private const val DEFAULT_PROXY_PORT = 8888
        
        // Fallback domains if PAC download fails completely
        private val FALLBACK_DOMAINS = listOf(
            "openai.com", "chat.openai.com", "api.openai.com",
            "claude.ai", "anthropic.com",
            "bard.google.com", "gemini.google.com",
            "copilot.microsoft.com", "bing.com/chat",
            "perplexity.ai", "you.com", "poe.com",
            "character.ai", "midjourney.com",
            "stability.ai", "huggingface.co",
            "replicate.com"
        )
    }
    
    /**
     * Shared by every lookup. Each load path clears it before refilling it, so it holds the
     * patterns of one source at a time.
     */
    private val proxiedDomains: MutableSet<Regex> = mutableSetOf()
    var proxyHost: String = DEFAULT_PROXY_HOST
        private set
    var proxyPort: Int = DEFAULT_PROXY_PORT
        private set
    private var cachedPacScript: String? = null
    private var lastLoadTime: Long = 0L
    private val proxyCache: MutableMap<String, ProxyResult> = mutableMapOf()
    /**
     * 30 * 60 * 1000 = 1,800,000 ms. A script loaded within the last thirty minutes is reused
     * without any network call.
     */
    private val cacheValidityMs = 30 * 60 * 1000L
    
    /**
     * ProxyPacService reads this to decide whether a successful load should still be retried.
     */
    var isFallbackMode: Boolean = false
        private set
    
    /**
     * Downloads and parses PAC file.
     * Tries PAC_URL first, then PAC_URL_BACKUP, then built-in domains
     */
    suspend fun loadPacFile(): Boolean = withContext(Dispatchers.IO) {
        Log.d(TAG, "loadPacFile() called")
        // Reset on entry, so only the last-resort branch below can leave it true.
        isFallbackMode = false
        
        // Return cached if valid
        if (cachedPacScript != null && System.currentTimeMillis() - lastLoadTime < cacheValidityMs) {
            Log.d(TAG, "Using cached PAC, domains=${proxiedDomains.size}")
            return@withContext true
        }
        
        // Try primary PAC server
        Log.d(TAG, "Trying primary PAC: $PAC_URL")
        if (tryLoadFromServer(PAC_URL)) {
            Log.d(TAG, "Loaded from primary server, domains=${proxiedDomains.size}")
            isFallbackMode = false
            return@withContext true
        }
        
        // Try backup PAC server
        Log.d(TAG, "Trying backup PAC: $PAC_URL_BACKUP")
        if (tryLoadFromServer(PAC_URL_BACKUP)) {
            Log.d(TAG, "Loaded from backup server, domains=${proxiedDomains.size}")
            isFallbackMode = false
            return@withContext true
        }
        
        // If cached exists, use it
        if (cachedPacScript != null) {
            Log.d(TAG, "Servers failed, using cached PAC")
            cachedPacScript?.let { parsePacFile(it) }
            return@withContext true
        }
        
        // Last resort: use built-in fallback domains
        Log.w(TAG, "All PAC sources failed, using fallback domains")
        isFallbackMode = true
        loadFallbackDomains()
        // The result is true on every path. Callers tell the outcomes apart through
        // isFallbackMode.
        true
    }
    
    /**
     * Success needs HTTP 200 and at least one parsed pattern. An empty parse returns false so the
     * next source is tried, but by then it has already replaced the shared patterns, and possibly
     * the proxy address.
     */
    private fun tryLoadFromServer(pacUrl: String): Boolean {
        var connection: HttpURLConnection? = null
        return try {
            Log.d(TAG, "Connecting to $pacUrl")
            val url = URL(pacUrl)
            connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.requestMethod = "GET"
            connection.instanceFollowRedirects = true
            
            val responseCode = connection.responseCode
            Log.d(TAG, "Response code: $responseCode")
            
            if (responseCode != HttpURLConnection.HTTP_OK) {
                connection.disconnect()
                return false
            }
            
            val pacScript = connection.inputStream.bufferedReader().use { reader ->
                reader.readText()
            }
            connection.disconnect()
            
            Log.d(TAG, "PAC script length: ${pacScript.length}")
            
            parsePacFile(pacScript)
            // Only a script that yields patterns is cached and timestamped, so the validity window
            // starts from the last useful download.
            if (proxiedDomains.isNotEmpty()) {
                cachedPacScript = pacScript
                lastLoadTime = System.currentTimeMillis()
                Log.d(TAG, "Cached PAC with ${proxiedDomains.size} domains")
            }
            proxiedDomains.isNotEmpty()
        } catch (e: Exception) {
            Log.e(TAG, "tryLoadFromServer($pacUrl) failed: ${e.message}")
            connection?.disconnect()
            false
        }
    }
    
    /**
     * Builds one case-insensitive regex per entry, with the domain escaped. For claude.ai the
     * regex matches claude.ai and api.claude.ai but not notclaude.ai, because any prefix has to
     * end in a dot.
     */
    private fun loadFallbackDomains() {
        proxiedDomains.clear()
        for (domain in FALLBACK_DOMAINS) {
            // Create regex: matches domain and all subdomains
            val pattern = "(.*\\.)?" + Regex.escape(domain) + "$"
            proxiedDomains.add(Regex(pattern, RegexOption.IGNORE_CASE))
        }
        // Resets the address so a proxy taken from an earlier PAC script is not kept alongside the
        // built-in list.
        proxyHost = DEFAULT_PROXY_HOST
        proxyPort = DEFAULT_PROXY_PORT
    }
    
    /**
     * Parses PAC file content to extract proxy address and domain patterns.
     */
    private fun parsePacFile(pacScript: String) {
        // The patterns are cleared before parsing, so a parser exception, which is swallowed,
        // leaves the set empty or partly filled. The proxy address keeps its previous value when
        // no PROXY entry is found.
        try {
            proxiedDomains.clear()
            
            // Extract proxy address from PROXY host:port
            val proxyMatch = PacParser.extractProxyAddress(pacScript)
            if (proxyMatch != null) {
                proxyHost = proxyMatch.first
                proxyPort = proxyMatch.second
            }
            
            // Extract domain patterns using PacParser
            val patterns = PacParser.parseDomainsFromPac(pacScript)
            proxiedDomains.addAll(patterns)
        } catch (e: Exception) {
            // Parsing errors are ignored
        }
    }
    
    /**
     * Determines if a URL/host should be routed through proxy.
     */
    fun findProxyForUrl(url: String, host: String): ProxyResult {
        // Check cache
        proxyCache[host]?.let { return it }
        
        // Check if host matches any proxy pattern
        val useProxy = shouldUseProxy(host)
        
        val result = if (useProxy) {
            ProxyResult(
                type = ProxyType.PROXY,
                address = "$proxyHost:$proxyPort"
            )
        } else {
            ProxyResult(type = ProxyType.DIRECT, address = null)
        }
        
        proxyCache[host] = result
        return result
    }
    
    private fun shouldUseProxy(host: String): Boolean {
        // Regex.matches needs the whole host to match, not a substring of it. The set is scanned
        // in order and stops at the first match.
        return proxiedDomains.any { pattern ->
            pattern.matches(host)
        }
    }
    
    fun getProxyAddress(): String = "$proxyHost:$proxyPort"
    
    /**
     * Returns a copy, so callers cannot change the shared set.
     */
    fun getDomainPatterns(): List<Regex> = proxiedDomains.toList()
    
    fun clearCache() {
        proxyCache.clear()
    }
    
    /**
     * Sets pre-loaded configuration directly.
     */
    fun setPreloadedConfig(host: String, port: Int, patterns: List<String>) {
        proxyHost = host
        proxyPort = port
        isFallbackMode = false
        proxiedDomains.clear()
        for (pattern in patterns) {
            try {
                proxiedDomains.add(Regex(pattern, RegexOption.IGNORE_CASE))
            } catch (e: Exception) {
                // Skip invalid patterns
            }
        }
        Log.d(TAG, "setPreloadedConfig: host=$host, port=$port, patterns=${patterns.size}")
    }
}
