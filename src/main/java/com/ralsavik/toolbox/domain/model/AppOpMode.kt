/*
 * Maps app-op modes to and from the lowercase words used as command arguments.
 */
package com.ralsavik.toolbox.domain.model

enum class AppOpMode {
    ALLOW,
    FOREGROUND,
    IGNORE,
    DENY,
    DEFAULT,
    UNKNOWN;

    fun toCmdArg(): String = when (this) {
        ALLOW -> "allow"
        FOREGROUND -> "foreground"
        IGNORE -> "ignore"
        DENY -> "deny"
        DEFAULT -> "default"
        // UNKNOWN has no command word of its own, so it is written out as "default".
        UNKNOWN -> "default"
    }

    companion object {
        /**
         * Matching ignores case, so "Deny" gives DENY; null or any unrecognized word gives
         * UNKNOWN.
         */
        fun fromCmd(value: String?): AppOpMode = when (value?.lowercase()) {
            "allow" -> ALLOW
            "foreground" -> FOREGROUND
            "ignore" -> IGNORE
            "deny" -> DENY
            "default" -> DEFAULT
            else -> UNKNOWN
        }
    }
}
