/*
 * Sorts a bundle's problems into blockers and warnings using the device's SDK level. The bundle's
 * derived warnings come first. Only blockers decide canInstall.
 */
package com.ralsavik.toolbox.data.repository

import android.os.Build
import com.ralsavik.toolbox.domain.model.CompatibilityStatus
import com.ralsavik.toolbox.domain.model.PackageBundle
import com.ralsavik.toolbox.domain.model.PackageKind
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PackageRepositoryImpl.checkCompatibility(bundle: PackageBundle): CompatibilityStatus = withContext(Dispatchers.Default) {
    val warnings = mutableListOf<String>()
    // Warnings found during analysis are carried over first, so they come before the checks below.
    warnings += bundle.derivedWarnings

    val blockers = mutableListOf<String>()
    val manifest = bundle.manifest
    // With no manifest, the SDK checks are skipped entirely and the bundle cannot be installed.
    if (manifest == null) {
        blockers += "Не удалось прочитать AndroidManifest.xml"
    } else {
        val currentSdk = Build.VERSION.SDK_INT
        // Only strictly greater blocks: minSdk 30 on a device at 29 is blocked, while 29 on 29
        // passes.
        if (manifest.minSdk > currentSdk) {
            blockers += "Требуется Android ${manifest.minSdk}"
        }
        // targetSdk 23 gets a warning; 24 and above do not.
        if (manifest.targetSdk < 24) {
            warnings += "Приложение нацелено на устаревшую версию SDK (${manifest.targetSdk})"
        }
    }

    if (bundle.files.count { !it.isBase } > 0) {
        // The shown count is files.size - 1, e.g. one base plus two splits shows 2.
        warnings += "Обнаружены сплит-APK (${bundle.files.size - 1}), будут установлены автоматически"
    }

    if (bundle.kind == PackageKind.XAPK) {
        warnings += "XAPK может включать OBB/данные — убедитесь в наличии свободного места"
    }

    // canInstall is true only when no blockers were added; warnings never affect it.
    CompatibilityStatus(
        canInstall = blockers.isEmpty(),
        warnings = warnings,
        blockingIssues = blockers,
    )
}
