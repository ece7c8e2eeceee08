/*
 * Holds the dashboard's fixed text slots as composable lambdas kept in one object, so each is
 * created once when the object is first used. Each lambda shows one string resource in a Text.
 * Some are written inline and the rest come from the private factory functions below. Lambdas with
 * a RowScope receiver fit row-shaped slots, and the plain ones fit slots without a receiver.
 */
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
     * The factory runs once, when the object is initialised, so every read of title returns the
     * same lambda instance rather than a new one.
     */
    val title: @Composable () -> Unit = titleContent()

    /**
     * The RowScope receiver is not used in the body, but it makes the type match slots that supply
     * a row scope.
     */
    val pickFileLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.dashboard_install_pick))
    }

    val catalogLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.dashboard_install_catalog))
    }

    /**
     * This has no receiver, so it suits slots typed as a plain composable, such as a field label
     * or placeholder.
     */
    val directUrlLabel: @Composable () -> Unit = directUrlLabelContent()

    val directUrlPlaceholder: @Composable () -> Unit = directUrlPlaceholderContent()

    val virusTotalTitle: @Composable () -> Unit = virusTotalTitleContent()

    val virusTotalDescription: @Composable () -> Unit = virusTotalDescriptionContent()

    /**
     * This is built by a factory rather than inline, which gives the same result: one stored
     * instance that shows one string.
     */
    val directInstallLabel: @Composable RowScope.() -> Unit = directInstallLabelContent()

    val instructorDismissLabel: @Composable RowScope.() -> Unit = instructorDismissLabelContent()

    val storageManageLabel: @Composable RowScope.() -> Unit = storageManageLabelContent()

    val scanStorageLabel: @Composable RowScope.() -> Unit = scanStorageLabelContent()

    val openWebSourcesLabel: @Composable RowScope.() -> Unit = openWebSourcesLabelContent()

    val openVirusTotalLabel: @Composable RowScope.() -> Unit = openVirusTotalLabelContent()

    val notificationsGrantLabel: @Composable RowScope.() -> Unit = notificationsGrantLabelContent()

    /**
     * This is written inline like pickFileLabel and catalogLabel, while its sibling
     * notificationsGrantLabel comes from a factory.
     */
    val notificationsSkipLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.dashboard_notifications_skip))
    }
}

/**
 * Bodies of the singletons above: each shows one fixed string, in the order the screen uses them
 * (title, direct-install label and placeholder, VirusTotal card, then the button labels).
 */
private fun titleContent(): @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.dashboard_title))
}

private fun directUrlLabelContent(): @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.dashboard_direct_hint))
}

private fun directUrlPlaceholderContent(): @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.dashboard_direct_placeholder))
}

private fun virusTotalTitleContent(): @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.dashboard_vt_title))
}

private fun virusTotalDescriptionContent(): @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.dashboard_vt_description))
}

private fun directInstallLabelContent(): @Composable RowScope.() -> Unit = @Composable {
    Text(stringResource(R.string.dashboard_direct_action))
}

private fun instructorDismissLabelContent(): @Composable RowScope.() -> Unit = @Composable {
    Text(stringResource(R.string.dashboard_instructor_dismiss))
}

private fun storageManageLabelContent(): @Composable RowScope.() -> Unit = @Composable {
    Text(stringResource(R.string.dashboard_storage_manage))
}

private fun scanStorageLabelContent(): @Composable RowScope.() -> Unit = @Composable {
    // This reads an action_ resource rather than a dashboard_ one, so editing that string also
    // changes any other place that reads it.
    Text(stringResource(R.string.action_scan_storage))
}

private fun openWebSourcesLabelContent(): @Composable RowScope.() -> Unit = @Composable {
    Text(stringResource(R.string.action_open_web_sources))
}

private fun openVirusTotalLabelContent(): @Composable RowScope.() -> Unit = @Composable {
    Text(stringResource(R.string.action_open_virustotal))
}

private fun notificationsGrantLabelContent(): @Composable RowScope.() -> Unit = @Composable {
    Text(stringResource(R.string.dashboard_notifications_grant))
}
