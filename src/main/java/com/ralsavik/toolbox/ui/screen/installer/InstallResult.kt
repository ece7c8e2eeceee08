/*
 * An install outcome: success carries package and app names, failure a reason.
 */
package com.ralsavik.toolbox.ui.screen.installer

sealed class InstallResult {
    data class Success(val packageName: String, val appName: String) : InstallResult()
    data class Failed(val reason: String) : InstallResult()
}
