package com.ralsavik.toolbox.ui.screen.security

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Holds the composable lambdas of the security center screen as singletons.
 */
internal object SecurityCenterComposables {
    /**
     * Each lambda is created once with the object, so every use passes the same instance and
     * Compose can skip recomposing the slot that receives it.
     */
    internal val loadingScreen: @Composable () -> Unit = { SecurityCenterLoadingScreen() }

    internal val topAppBarTitle: @Composable () -> Unit = { SecurityCenterTopAppBarTitle() }

    /**
     * The LazyItemScope receiver means this can only serve as item content in a lazy list.
     */
    internal val securityTipsItem: @Composable LazyItemScope.() -> Unit = { SecurityTipsCard() }

    /**
     * AutoMirrored icons flip in right-to-left layouts. The second argument is the screen-reader
     * description, and it is the only thing telling this icon apart from webViewBackIcon's.
     */
    internal val closeWebViewIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Закрыть") }

    internal val webViewBackIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад в браузере") }

    internal val reloadIcon: @Composable () -> Unit = { Icon(Icons.Default.Refresh, "Обновить") }

    internal val openInBrowserIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.OpenInNew, "Открыть в браузере") }

    internal val navigateBackIcon: @Composable () -> Unit = { SecurityCenterTopAppBarNavigationIcon() }

    internal val topAppBarActions: @Composable RowScope.() -> Unit = { SecurityCenterTopAppBarActions() }

    internal val securityTipsTitleRow: @Composable ColumnScope.() -> Unit = { SecurityTipsCardTitleRow() }

    internal val securityTipsBulletLists: @Composable () -> Unit = { SecurityTipsCardBulletLists() }
}
