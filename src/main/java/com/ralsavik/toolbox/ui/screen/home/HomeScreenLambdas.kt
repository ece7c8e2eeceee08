package com.ralsavik.toolbox.ui.screen.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Shared composable lambda instances used by the home screen
internal object HomeScreenLambdas {

    /**
     * Created once in this object, so every use shares one instance; it captures no changing
     * state. The tools header item.
     */
    internal val toolsHeader: @Composable LazyItemScope.() -> Unit = { HomeScreenToolsHeader() }

    /**
     * Same pattern without a LazyItemScope receiver: the top bar title.
     */
    internal val title: @Composable () -> Unit = { HomeScreenAppNameTitle() }

    // The settings action icon of the top bar.
    internal val settingsIcon: @Composable () -> Unit = { HomeScreenSettingsIcon() }
}
