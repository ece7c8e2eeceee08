/*
 * Keeps one shared, observable flag for whether installs are currently possible; collectors read
 * canInstallPackages while update writes it.
 */
package com.ralsavik.toolbox.util

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds whether the app can currently install packages.
 */
@Singleton
class InstallPermissionTracker @Inject constructor() {

    private val _canInstallPackages = MutableStateFlow(false)
    val canInstallPackages: StateFlow<Boolean> = _canInstallPackages.asStateFlow()

    fun update(canInstall: Boolean) {
        // An equal value returns early, so an unchanged state logs nothing; StateFlow would also
        // drop the equal value.
        if (_canInstallPackages.value == canInstall) return
        DiagnosticLogger.log("InstallPermissionTracker: update -> $canInstall")
        _canInstallPackages.value = canInstall
    }
}
