/*
 * Names the two export formats, APK and XAPK.
 */
package com.ralsavik.toolbox.domain.model

enum class ExportFormat {
    APK,
    XAPK,
}
