/*
 * Defines three fixed sort choices; declaration order sets their ordinals, NAME being zero.
 */
package com.ralsavik.toolbox.ui.screen.apps

enum class AppSort { NAME, SIZE_DESC, INSTALLED_DATE_DESC }
