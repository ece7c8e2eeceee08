/*
 * Categories for SecurityAlert.type; OTHER covers alerts outside the four specific kinds.
 */
package com.ralsavik.toolbox.domain.model

enum class SecurityAlertType {
    TRACKER,
    SIGNATURE,
    APP_OPS,
    INSTALL,
    OTHER
}
