/*
 * Holds the settings for one app clone: only the three names are required, and every other field
 * has a default.
 */
package com.ralsavik.toolbox.domain.model

data class AppCloneConfig(
    val sourcePackageName: String,
    val newPackageName: String,
    val newAppName: String,
    val newIcon: String? = null,
    val changeColors: Boolean = true,
    val newPrimaryColor: String? = null,
    val newAccentColor: String? = null,
    val keepOriginalData: Boolean = false
)
