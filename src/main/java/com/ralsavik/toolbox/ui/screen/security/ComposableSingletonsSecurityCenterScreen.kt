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
@Suppress("ktlint:standard:backing-property-naming", "ktlint:standard:property-naming")
internal object ComposableSingletonsSecurityCenterScreenKt {
    /**
     * Each lambda is created once with the object, so every use passes the same instance and
     * Compose can skip recomposing the slot that receives it.
     */
    internal var lambda_1: @Composable () -> Unit = { SecurityCenterLoadingScreen() }

    internal var lambda_2: @Composable () -> Unit = { SecurityCenterTopAppBarTitle() }

    /**
     * The LazyItemScope receiver means this can only serve as item content in a lazy list.
     */
    internal var lambda_3: @Composable LazyItemScope.() -> Unit = { SecurityTipsCard() }

    /**
     * AutoMirrored icons flip in right-to-left layouts. The second argument is the screen-reader
     * description, and it is the only thing telling this icon apart from lambda_5's.
     */
    internal var lambda_4: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Закрыть") }

    internal var lambda_5: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад в браузере") }

    internal var lambda_6: @Composable () -> Unit = { Icon(Icons.Default.Refresh, "Обновить") }

    internal var lambda_7: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.OpenInNew, "Открыть в браузере") }

    internal var lambda_8: @Composable () -> Unit = { SecurityCenterTopAppBarNavigationIcon() }

    internal var lambda_9: @Composable RowScope.() -> Unit = { SecurityCenterTopAppBarActions() }

    internal var lambda_10: @Composable ColumnScope.() -> Unit = { SecurityTipsCardTitleRow() }

    internal var lambda_11: @Composable () -> Unit = { SecurityTipsCardBulletLists() }
}
