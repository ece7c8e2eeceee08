package com.ralsavik.toolbox.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import com.ralsavik.toolbox.R
import com.ralsavik.toolbox.domain.model.ThemeMode

/**
 * Status colours shared by the screens, the same in light and dark themes.
 */
object RalsavikColors {
    val success = Color(0xFF2E7D32)
    val error = Color(0xFFC62828)
}

/**
 * The app theme. SYSTEM follows the device, and the system bars then follow
 * R.bool.is_status_bar_light / is_nav_bar_light (values-night turns them dark).
 */
@Composable
fun RalsavikTheme(
    themeMode: ThemeMode = ThemeMode.SYSTEM,
    content: @Composable () -> Unit
) {
    val dark = when (themeMode) {
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
    }
    val view = LocalView.current
    val activity = view.context as? Activity
    if (activity != null) {
        SideEffect {
            val res = activity.resources
            WindowCompat.getInsetsController(activity.window, view).apply {
                isAppearanceLightStatusBars =
                    if (themeMode == ThemeMode.SYSTEM) res.getBoolean(R.bool.is_status_bar_light) else !dark
                isAppearanceLightNavigationBars =
                    if (themeMode == ThemeMode.SYSTEM) res.getBoolean(R.bool.is_nav_bar_light) else !dark
            }
        }
    }
    MaterialTheme(
        colorScheme = if (dark) darkColorScheme() else lightColorScheme(),
        content = content
    )
}
