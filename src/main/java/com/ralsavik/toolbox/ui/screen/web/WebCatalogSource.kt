/*
 * Lists the web catalogs the browser screen can switch between, with display names.
 */
package com.ralsavik.toolbox.ui.screen.web

enum class WebCatalogSource(val displayName: String) {
    APKCOMBO("APKCombo"),
    APKPURE("APKPure"),
    FORUM_4PDA("4PDA")
}
