package com.ralsavik.toolbox.data.repository

import com.ralsavik.toolbox.domain.model.PackageBundle

import java.io.File

/** Deletes the bundle files and the session copy directory after the result is finalized. */
internal fun cleanupAfterFinalize(
    repository: PackageRepositoryImpl,
    bundle: PackageBundle,
    sessionCopyDir: kotlin.jvm.internal.Ref.ObjectRef<File?>,
) {
    // Both deletions always run; the session copy directory may still be null.
    repository.cleanupBundleFiles(bundle.files)
    repository.cleanupSessionCopyDir(sessionCopyDir.element)
}
