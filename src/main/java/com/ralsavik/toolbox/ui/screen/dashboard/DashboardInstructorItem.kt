/*
 * Builds a lazy-list item lambda showing InstructorCard with dismiss, web-sources, pick-file and
 * open-apps callbacks.
 */
package com.ralsavik.toolbox.ui.screen.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * All four callbacks are () -> Unit, so their order must match InstructorCard's parameters; a
 * mix-up still compiles.
 */
internal fun DashboardInstructorItem(
    onDismissInstructor: () -> Unit,
    onOpenWebSources: () -> Unit,
    onPickFile: () -> Unit,
    onOpenApps: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    InstructorCard(
        onDismissInstructor,
        onOpenWebSources,
        onPickFile,
        onOpenApps,
    )
}
