/*
 * One-off screen events carrying text: a plain message or an error.
 */
package com.ralsavik.toolbox.ui.screen.apkcombo

/**
 * APKCombo Screen Events
 */
sealed class APKComboEvent {
	data class ShowMessage(val message: String) : APKComboEvent()
	data class ShowError(val message: String) : APKComboEvent()
}
