package com.ralsavik.toolbox.ui.screen.installer

import com.ralsavik.toolbox.domain.model.PackageKind
import com.ralsavik.toolbox.domain.repository.InstallProgress

/** Complete UI state for the installer screen. */
data class InstallerUiState(
    val steps: List<InstallerStep> = InstallerStep.defaultSteps(),
    val signatureInfo: SignatureInfoUi? = null,
    val isReady: Boolean = false,
    val canInstallPackages: Boolean = false,
    val showPermissionDialog: Boolean = false,
    /** Action waiting on the permission dialog. Null = nothing pending. */
    val pendingPermissionAction: PermissionAction? = null,
    val lastSelectedUri: String? = null,
    val compatibilityWarnings: List<String> = emptyList(),
    val compatibilityBlocking: List<String> = emptyList(),
    val signatureWarning: String? = null,
    val installProgress: InstallProgress? = null,
    val lastInstalledPackage: String? = null,
    val error: String? = null,
    val virusTotalHash: String? = null,
    /** True while the selected file is being hashed for VirusTotal. */
    val isHashingForVirusTotal: Boolean = false,
    // ── Bundle / OBB results ──────────────────────
    val packageKind: PackageKind? = null,
    val bundleFiles: List<BundleFileUi> = emptyList(),
    val obbFiles: List<ObbUi> = emptyList(),
    val extractionDir: String? = null,
    val analyzedPackage: String? = null,
    val hasObbAccess: Boolean = false,
    val obbCopyStatus: ObbCopyStatus? = null,
    /** True while the selected file is being analysed. */
    val isAnalyzing: Boolean = false,
    val statusMessage: String? = null,
    /** Action whose explanation dialog is shown. Null = no dialog. */
    val permissionDialogAction: PermissionAction? = null,
    val obbCopyState: ObbCopyUiState = ObbCopyUiState.Idle,
)

/** Stage of the OBB copy into the granted folder. */
sealed interface ObbCopyUiState {
    data object Idle : ObbCopyUiState
    data object InProgress : ObbCopyUiState
    data object Success : ObbCopyUiState
    data class Error(val message: String) : ObbCopyUiState
}
