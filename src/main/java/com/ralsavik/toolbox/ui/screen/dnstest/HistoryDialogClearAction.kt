/*
 * Clears the history and then dismisses the dialog, in that order, as one action.
 */
package com.ralsavik.toolbox.ui.screen.dnstest

internal class HistoryDialogClearAction(
    private val onClearHistory: () -> Unit,
    private val onDismiss: () -> Unit
) : Function0<Unit> {
  public override fun invoke() {
    onClearHistory()
    onDismiss()
  }
}
