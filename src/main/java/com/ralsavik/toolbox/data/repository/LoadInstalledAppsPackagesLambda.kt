/*
 * Adapts the repository's getInstalledPackagesCompat into a function from package flags to a
 * package list, bound to one PackageManager.
 */
package com.ralsavik.toolbox.data.repository

import android.content.pm.PackageInfo
import android.content.pm.PackageManager

internal class LoadInstalledAppsPackagesLambda(private val repository: InstalledAppsRepositoryImpl, private val pm: PackageManager) : (Int) -> List<PackageInfo> {
    override fun invoke(flags: Int): List<PackageInfo> = repository.getInstalledPackagesCompat(pm, flags)
}
