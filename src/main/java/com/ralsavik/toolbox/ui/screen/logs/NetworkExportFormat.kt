/*
 * Lists the two export formats offered: CSV and JSON.
 */
package com.ralsavik.toolbox.ui.screen.logs

enum class NetworkExportFormat {
    CSV,
    JSON,
}
