/*
 * Shows a count badge inside a BoxScope, but only while a filter other than ALL is selected.
 */
package com.ralsavik.toolbox.ui.screen.logs

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Badge
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * Содержимое Badge фильтра
 */
internal class FilterBadgeContent(
    private val selectedFilter: State<LogFilter>,
    private val logs: State<List<LogEntry>>
) {
    @Composable
    fun BoxScope.Content() {
        // Показываем Badge только если фильтр активен
        if (selectedFilter.value != LogFilter.ALL) {
            Badge {
                // The number is the size of the logs list as given, and both states are read
                // during composition, so either changing recomposes the badge.
                Text(logs.value.size.toString())
            }
        }
    }
}
