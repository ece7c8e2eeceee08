/*
 * Holds display data for one file in a bundle, marking the base file.
 */
package com.ralsavik.toolbox.ui.screen.installer

data class BundleFileUi(val name: String, val sizeLabel: String, val isBase: Boolean)
