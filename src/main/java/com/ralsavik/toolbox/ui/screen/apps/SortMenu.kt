package com.ralsavik.toolbox.ui.screen.apps

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * Кнопка сортировки в верхней панели: имя, размер (по убыванию) или дата установки (новые выше).
 */
@Composable
internal fun SortMenu(current: AppSort, onSelect: (AppSort) -> Unit) {
    val expanded = remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { expanded.value = true }) {
            Icon(Icons.AutoMirrored.Filled.Sort, contentDescription = "Сортировка")
        }
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            listOf(
                Triple(AppSort.NAME, "По имени", SortByNameClick(onSelect, expanded)),
                Triple(AppSort.SIZE_DESC, "По размеру", SortBySizeClick(onSelect, expanded)),
                Triple(AppSort.INSTALLED_DATE_DESC, "По дате установки", SortByInstallDateClick(onSelect, expanded)),
            ).forEach { (sort, title, select) ->
                DropdownMenuItem(
                    text = { Text(title) },
                    onClick = { select(sort) },
                    trailingIcon = { if (sort == current) Icon(Icons.Filled.Check, contentDescription = null) },
                )
            }
        }
    }
}
