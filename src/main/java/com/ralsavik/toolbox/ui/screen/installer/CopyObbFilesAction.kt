/*
 * Binds a bundle and a target Uri, so that invoking it later suspends on model.copyObbFiles with
 * them.
 */
package com.ralsavik.toolbox.ui.screen.installer

import android.net.Uri

import com.ralsavik.toolbox.domain.model.PackageBundle

internal class CopyObbFilesAction(
    private val model: InstallerViewModel,
    private val bundle: PackageBundle,
    private val targetUri: Uri
) {
    suspend operator fun invoke() = model.copyObbFiles(bundle, targetUri)
}
