/*
 * Binds one filter to a selection callback, giving a no-argument function that reports that filter
 * when called.
 */
package com.ralsavik.toolbox.ui.screen.logs

/**
 * Обработчик выбора фильтра
 */
internal class FilterSelectAction(
    private val onFilterSelected: (LogFilter) -> Unit,
    private val filter: LogFilter
) : () -> Unit {
    override fun invoke() {
        // Выбираем фильтр
        onFilterSelected(filter)
    }
}
