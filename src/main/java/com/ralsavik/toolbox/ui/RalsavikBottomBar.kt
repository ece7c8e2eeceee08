/*
 * Draws one navigation bar item per AppDestination, in list order, with its icon and its title
 * string resource. The bar keeps no state of its own. Selection is worked out again from
 * currentDestination on every recomposition. A tap only reports the destination through
 * onDestinationSelected, and the caller does the navigation.
 */
package com.ralsavik.toolbox.ui

import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import com.ralsavik.toolbox.navigation.AppDestination

/**
 * The bottom bar; an item is selected while its route is in the current destination's hierarchy.
 */
@Composable
fun RalsavikBottomBar(
    destinations: List<AppDestination>,
    currentDestination: NavDestination?,
    onDestinationSelected: (AppDestination) -> Unit,
) {
    NavigationBar {
        destinations.forEach { destination ->
            val title = stringResource(destination.title)
            NavigationBarItem(
                selected = currentDestination?.hierarchy?.any { it.route == destination.route } == true,
                onClick = { onDestinationSelected(destination) },
                icon = { Icon(destination.icon, contentDescription = null) },
                label = { Text(title) }
            )
        }
    }
}
