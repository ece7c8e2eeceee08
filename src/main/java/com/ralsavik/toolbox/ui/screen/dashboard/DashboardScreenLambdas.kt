package com.ralsavik.toolbox.ui.screen.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ralsavik.toolbox.R

/**
 * Composable lambda singletons for [DashboardScreen].
 */
internal object DashboardScreenLambdas {
    /**
     * Each value is built once, when the object is first used, so every recomposition receives the
     * same lambda instance instead of a new one.
     */
    val lambda_1: @Composable () -> Unit = dashboardScreenLambda1()

    /**
     * The RowScope receiver means this can only be invoked inside a Row-scoped content slot.
     */
    val lambda_2: @Composable RowScope.() -> Unit = @Composable {
        // The string is resolved whenever this lambda composes, not at object creation, so locale
        // changes still show current text.
        Text(stringResource(R.string.dashboard_install_pick))
    }

    val lambda_3: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.dashboard_install_catalog))
    }

    val lambda_4: @Composable () -> Unit = dashboardScreenLambda2()

    val lambda_5: @Composable () -> Unit = dashboardScreenLambda3()

    val lambda_6: @Composable () -> Unit = dashboardScreenLambda4()

    val lambda_7: @Composable () -> Unit = dashboardScreenLambda5()

    val lambda_8: @Composable RowScope.() -> Unit = dashboardScreenLambda6()

    val lambda_9: @Composable RowScope.() -> Unit = dashboardScreenLambda7()

    val lambda_10: @Composable RowScope.() -> Unit = dashboardScreenLambda8()

    val lambda_11: @Composable RowScope.() -> Unit = dashboardScreenLambda9()

    val lambda_12: @Composable RowScope.() -> Unit = dashboardScreenLambda10()

    val lambda_13: @Composable RowScope.() -> Unit = dashboardScreenLambda11()

    val lambda_14: @Composable RowScope.() -> Unit = dashboardScreenLambda12()

    val lambda_15: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.dashboard_notifications_skip))
    }
}

/**
 * Bodies of the singletons above: each shows one fixed string, in the order the screen uses them
 * (title, direct-install label and placeholder, VirusTotal card, then the button labels).
 */
private fun dashboardScreenLambda1(): @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.dashboard_title))
}

private fun dashboardScreenLambda2(): @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.dashboard_direct_hint))
}

private fun dashboardScreenLambda3(): @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.dashboard_direct_placeholder))
}

private fun dashboardScreenLambda4(): @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.dashboard_vt_title))
}

private fun dashboardScreenLambda5(): @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.dashboard_vt_description))
}

private fun dashboardScreenLambda6(): @Composable RowScope.() -> Unit = @Composable {
    Text(stringResource(R.string.dashboard_direct_action))
}

private fun dashboardScreenLambda7(): @Composable RowScope.() -> Unit = @Composable {
    Text(stringResource(R.string.dashboard_instructor_dismiss))
}

private fun dashboardScreenLambda8(): @Composable RowScope.() -> Unit = @Composable {
    Text(stringResource(R.string.dashboard_storage_manage))
}

private fun dashboardScreenLambda9(): @Composable RowScope.() -> Unit = @Composable {
    Text(stringResource(R.string.action_scan_storage))
}

private fun dashboardScreenLambda10(): @Composable RowScope.() -> Unit = @Composable {
    Text(stringResource(R.string.action_open_web_sources))
}

private fun dashboardScreenLambda11(): @Composable RowScope.() -> Unit = @Composable {
    Text(stringResource(R.string.action_open_virustotal))
}

private fun dashboardScreenLambda12(): @Composable RowScope.() -> Unit = @Composable {
    Text(stringResource(R.string.dashboard_notifications_grant))
}
