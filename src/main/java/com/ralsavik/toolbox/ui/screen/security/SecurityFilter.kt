/*
 * Filter choices for security alerts, where ALL is SecurityCenterUiState's default selection.
 */
package com.ralsavik.toolbox.ui.screen.security

enum class SecurityFilter {
    ALL,
    TRACKERS,
    INSTALL,
}
