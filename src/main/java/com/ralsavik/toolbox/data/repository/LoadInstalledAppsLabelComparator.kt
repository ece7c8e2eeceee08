/*
 * Orders InstalledApp items by label, ignoring case, by casting each element of type T to
 * InstalledApp.
 */
package com.ralsavik.toolbox.data.repository

import com.ralsavik.toolbox.domain.model.InstalledApp
import java.util.Comparator

class LoadInstalledAppsLabelComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as InstalledApp).label.lowercase(), (b as InstalledApp).label.lowercase())
}
