package com.ralsavik.toolbox.data.network

import java.util.Locale

/**
 * Parses PAC file content to extract domain patterns and proxy information.
 * Supports common PAC patterns like shExpMatch, dnsDomainIs, indexOf, and regex-based matching.
 */
object PacParser {
    
    /**
     * Parse PAC file content and extract list of domain patterns that should use proxy.
     */
    fun parseDomainsFromPac(pacContent: String): List<Regex> {
        // Patterns are collected in the order found, and duplicates are kept.
        val patterns = mutableListOf<Regex>()
        
        // On an exception, the patterns gathered so far are still returned.
        try {
            // Extract domain patterns from common PAC functions
            
            // 1. Regex-based matching: /pattern/.test(host)
            val regexPattern = Regex("""/\^?.+?\$?/""").findAll(pacContent)
            regexPattern.forEach { matchResult ->
                val pattern = matchResult.value.trim().trimEnd(',')
                if (pattern.startsWith("/") && pattern.endsWith("/")) {
                    // Strips the slashes, so "/^foo\.com$/" becomes "^foo\.com$". Invalid patterns
                    // are skipped silently.
                    val regex = pattern.substring(1, pattern.length - 1)
                    try {
                        patterns.add(Regex(regex, RegexOption.IGNORE_CASE))
                    } catch (e: Exception) {
                        // Skip invalid regex patterns
                    }
                }
            }
            
            // 2. shExpMatch(host, "*.example.com") - Convert wildcard to regex
            val shExpMatchPattern = Regex("""shExpMatch\s*\(\s*host\s*,\s*["']([^"']+)["']\s*\)""")
            shExpMatchPattern.findAll(pacContent).forEach { matchResult ->
                val wildcard = matchResult.groupValues[1]
                patterns.add(convertWildcardToRegex(wildcard))
            }
            
            // 3. dnsDomainIs(host, "example.com") - Exact domain or subdomain
            val dnsDomainPattern = Regex("""dnsDomainIs\s*\(\s*host\s*,\s*["']([^"']+)["']\s*\)""")
            dnsDomainPattern.findAll(pacContent).forEach { matchResult ->
                val domain = matchResult.groupValues[1].removePrefix(".")
                patterns.add(Regex("""(.*\.)?${Regex.escape(domain)}""", RegexOption.IGNORE_CASE))
            }
            
            // 4. host === "example.com" - Exact host match
            val exactMatchPattern = Regex("""host\s*===?\s*["']([^"']+)["']""")
            exactMatchPattern.findAll(pacContent).forEach { matchResult ->
                val host = matchResult.groupValues[1]
                patterns.add(Regex("""^${Regex.escape(host)}$""", RegexOption.IGNORE_CASE))
            }
            
            // 5. host.indexOf("substring") >= 0 - Substring match
            val indexOfPattern = Regex("""host\.indexOf\s*\(\s*["']([^"']+)["']\s*\)""")
            indexOfPattern.findAll(pacContent).forEach { matchResult ->
                val substring = matchResult.groupValues[1]
                // For example, "google" matches "mail.google.com".
                patterns.add(Regex(""".*${Regex.escape(substring)}.*""", RegexOption.IGNORE_CASE))
            }
            
        } catch (e: Exception) {
            // Return the patterns collected so far
        }
        
        return patterns
    }
    
    /**
     * Check if a host should use proxy based on parsed patterns.
     */
    fun shouldProxy(host: String, patterns: List<Regex>): Boolean {
        // With no patterns, nothing is proxied.
        if (patterns.isEmpty()) return false
        
        // Patterns are applied with matches(), so each must cover the whole host, even when it has
        // no ^ or $.
        val lowerHost = host.lowercase().trim()
        
        // Skip local addresses
        if (lowerHost == "localhost" || lowerHost.startsWith("127.") || 
            lowerHost.startsWith("10.") || lowerHost.startsWith("192.168.") ||
            lowerHost.endsWith(".local")) {
            // These local hosts are never proxied, even when a pattern would match them.
            return false
        }
        
        // Check against all patterns
        return patterns.any { pattern ->
            pattern.matches(lowerHost)
        }
    }
    
    /**
     * Convert wildcard pattern to regex.
     * Example: "*.example.com" matches any subdomain of example.com
     */
    private fun convertWildcardToRegex(wildcard: String): Regex {
        // Literal parts are quoted separately so the wildcards stay active
        val escaped = wildcard.split('*').joinToString(".*") { part ->
            part.split('?').joinToString(".") { Regex.escape(it) }
        }
        
        // "*.example.com" matches "a.example.com" but not "example.com", and "?" stands for
        // exactly one character.
        return Regex("^${escaped}$", RegexOption.IGNORE_CASE)
    }
    
    /**
     * Extract proxy address from PAC file if available.
     * Looks for common patterns like "PROXY proxy.example.com:8080"
     */
    fun extractProxyAddress(pacContent: String): Pair<String, Int>? {
        try {
            // A PROXY directive inside a return statement is tried first, and the first match
            // wins.
            val pattern = Regex("""return\s+["']PROXY\s+([^:;"']+):(\d+)""")
            val match = pattern.find(pacContent)
            if (match != null) {
                val host = match.groupValues[1].trim()
                // The digits always parse unless they overflow an Int, and in that case 8888 is
                // used.
                val port = match.groupValues[2].toIntOrNull() ?: 8888
                return Pair(host, port)
            }
            
            // Try alternative patterns
            val altPattern = Regex("""PROXY\s+([^:;\s"']+):(\d+)""")
            val altMatch = altPattern.find(pacContent)
            if (altMatch != null) {
                val host = altMatch.groupValues[1].trim()
                val port = altMatch.groupValues[2].toIntOrNull() ?: 8888
                return Pair(host, port)
            }
        } catch (e: Exception) {
            // Return null on error
        }
        // Null is returned when neither form is present or parsing throws.
        return null
    }
}
