/*
 * Turns the analyzed bundle and its compatibility result into one copy of the UI state, covering
 * flags, warnings, file lists, the signing summary and the source file hash. Files, OBB files and
 * signing info pass through the view model's toUiModel overloads. The OBB status depends on
 * whether an OBB folder URI is already saved.
 */
package com.ralsavik.toolbox.ui.screen.installer

import com.ralsavik.toolbox.R
import com.ralsavik.toolbox.domain.model.CompatibilityStatus
import com.ralsavik.toolbox.domain.model.PackageBundle

/**
 * Обновить UI с результатами analyzePackage + checkCompatibility + signature check.
 */
internal class PackageSelectedUiUpdate(
    private val compatibility: CompatibilityStatus?,
    private val bundle: PackageBundle?,
    private val model: InstallerViewModel
) : (InstallerUiState) -> InstallerUiState {
    override fun invoke(current: InstallerUiState): InstallerUiState {
        // With no compatibility result, installing stays off and both warning lists are empty.
        val canInstall = compatibility?.canInstall ?: false
        val warnings = compatibility?.warnings ?: emptyList()
        val issues = compatibility?.blockingIssues ?: emptyList()
        // The signature warning is the first warning containing "Подпись"; it also stays inside
        // the warnings list.
        val signatureWarning = compatibility?.warnings?.firstOrNull { 
            it.contains("Подпись") 
        }
        val sourceFileHash = bundle?.sourceFileHash
        
        // Extract kind, files and OBB files for display
        val kind = bundle?.kind
        val files = bundle?.files?.map { model.toUiModel(it) } ?: emptyList()
        val packageName = bundle?.manifest?.packageName
        val obbFiles = bundle?.obbFiles?.map { model.toUiModel(it, packageName) } ?: emptyList()
        val extractionDir = bundle?.extractionDir
        
        // Map signing info to UI model
        val signingSummary = bundle?.signing?.let { model.toUiModel(it) }
        
        // Check if OBB files exist but permission not granted
        val obbCopyStatus = if (bundle?.obbFiles?.isNotEmpty() == true && model.obbTreeUri.value == null) {
            ObbCopyStatus(
                message = model.context.getString(R.string.installer_obb_copy_need_permission),
                isError = true
            )
        } else current.obbCopyStatus

        return current.copy(
            isAnalyzing = false,
            signatureInfo = signingSummary,
            isReady = canInstall,
            compatibilityWarnings = warnings,
            compatibilityBlocking = issues,
            signatureWarning = signatureWarning,
            virusTotalHash = sourceFileHash,
            packageKind = kind,
            bundleFiles = files,
            obbFiles = obbFiles,
            extractionDir = extractionDir,
            analyzedPackage = packageName,
            obbCopyStatus = obbCopyStatus
        )
    }
}
