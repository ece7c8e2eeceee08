/*
 * Drives the package installer screen: it analyzes a chosen package Uri, checks its compatibility,
 * installs it, shares or exports its files, and copies its OBB files into a document tree the user
 * grants. All screen state lives in `_state` and changes only through `updateState`, which also
 * writes three of its fields into the `SavedStateHandle`. `onPackageSelected` sets
 * `currentBundle`, and install, share, export and OBB copy read it, so they do nothing until an
 * analysis has succeeded. OBB copying starts from two places: after each analysis, and whenever
 * the stored tree Uri emits from preferences, so granting access retries the copy for the loaded
 * bundle.
 */
package com.ralsavik.toolbox.ui.screen.installer

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralsavik.toolbox.R
import com.ralsavik.toolbox.data.preferences.UserPreferences
import com.ralsavik.toolbox.domain.model.InstallOptions
import com.ralsavik.toolbox.domain.model.ObbFile
import com.ralsavik.toolbox.domain.model.PackageBundle
import com.ralsavik.toolbox.domain.model.PackageFile
import com.ralsavik.toolbox.domain.model.SigningInfo
import com.ralsavik.toolbox.domain.usecase.AnalyzePackageUseCase
import com.ralsavik.toolbox.domain.usecase.CheckCompatibilityUseCase
import com.ralsavik.toolbox.domain.usecase.InstallPackageUseCase
import com.ralsavik.toolbox.util.DiagnosticLogger
import com.ralsavik.toolbox.util.InstallPermissionTracker
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Several members are `internal` because helper objects built with `this@InstallerViewModel`
 * receive this ViewModel, and `InstallProgressCollector` is one of them.
 */
@HiltViewModel
class InstallerViewModel @Inject constructor(
    internal val analyzePackage: AnalyzePackageUseCase,
    internal val checkCompatibility: CheckCompatibilityUseCase,
    private val installPackage: InstallPackageUseCase,
    private val preferences: UserPreferences,
    private val installPermissionTracker: InstallPermissionTracker,
    private val savedStateHandle: SavedStateHandle,
    @ApplicationContext internal val context: Context,
) : ViewModel() {

    /**
     * A stored name that no longer matches a `PermissionAction` constant makes `valueOf` throw,
     * and `runCatching` turns that into null instead of a crash.
     */
    private val initialPendingAction: PermissionAction? =
        savedStateHandle.get<String>(KEY_PENDING_PERMISSION_ACTION)?.let { stored ->
            runCatching { PermissionAction.valueOf(stored) }.getOrNull()
        }
    /**
     * This is false when nothing has been saved yet, as on a first launch.
     */
    private val initialShowPermissionDialog: Boolean =
        savedStateHandle.get<Boolean>(KEY_SHOW_PERMISSION_DIALOG) ?: false
    private val initialLastSelectedUri: String? =
        savedStateHandle.get<String>(KEY_LAST_SELECTED_URI)

    /**
     * The initial state takes the tracker's value and the restored fields, and every other field
     * keeps the `InstallerUiState` default.
     */
    private val _state = MutableStateFlow(
        InstallerUiState(
            canInstallPackages = installPermissionTracker.canInstallPackages.value,
            showPermissionDialog = initialShowPermissionDialog,
            pendingPermissionAction = initialPendingAction,
            lastSelectedUri = initialLastSelectedUri,
        )
    )
    val state: StateFlow<InstallerUiState> = _state.asStateFlow()
    /**
     * This is null until an analysis succeeds. If analysis of a later Uri throws, the earlier
     * bundle stays here.
     */
    internal var currentBundle: PackageBundle? = null
    /**
     * Mirrors the stored preference. Null makes `handleObbCopyIfNeeded` ask for directory access
     * instead of copying.
     */
    internal val obbTreeUri = MutableStateFlow<Uri?>(null)
    /**
     * Null means there is no result to show. `dismissInstallResult` resets it to null.
     */
    internal val _installResult = MutableStateFlow<InstallResult?>(null)
    val installResult: StateFlow<InstallResult?> = _installResult.asStateFlow()

    /**
     * `MutableStateFlow.update` may call the lambda again when another update races it, so
     * `transform` should only compute the new state. The last computed value is the one that is
     * persisted.
     */
    internal fun updateState(transform: (InstallerUiState) -> InstallerUiState) {
        _state.update { current ->
            val next = transform(current)
            persistState(next)
            next
        }
    }

    /**
     * Only these three fields survive process recreation. Analysis results and OBB status start
     * again from their defaults.
     */
    private fun persistState(state: InstallerUiState) {
        savedStateHandle[KEY_PENDING_PERMISSION_ACTION] = state.pendingPermissionAction?.name
        savedStateHandle[KEY_SHOW_PERMISSION_DIALOG] = state.showPermissionDialog
        savedStateHandle[KEY_LAST_SELECTED_URI] = state.lastSelectedUri
    }

    /**
     * `_state` was built from the tracker's value before this refresh. The collector below carries
     * the refreshed value into the state.
     */
    init {
        refreshInstallPermission()
        viewModelScope.launch {
            // Each emission re-parses the Uri, updates the state and retries the OBB copy. That is
            // how `onObbAccessGranted` leads to a copy once its save reaches this flow.
            preferences.obbTreeUriFlow.collect { stored ->
                obbTreeUri.value = stored?.let(Uri::parse)
                updateState(ObbUriStateUpdate(obbTreeUri.value))
                handleObbCopyIfNeeded()
            }
        }
        viewModelScope.launch {
            installPermissionTracker.canInstallPackages.collect { canInstall ->
                updateState { it.copy(canInstallPackages = canInstall) }
            }
        }
    }

    /**
     * `canRequestPackageInstalls` reports whether this app may currently request package installs.
     * The value is pushed into the tracker, whose flow the `init` collector feeds into the state.
     */
    fun refreshInstallPermission() {
        val canInstall = context.packageManager.canRequestPackageInstalls()
        DiagnosticLogger.log("InstallerViewModel.refreshInstallPermission(): $canInstall")
        installPermissionTracker.update(canInstall)
    }

    /**
     * Sets both the dialog action and the pending action. Only the pending action is persisted, so
     * after recreation the dialog is closed but the request is remembered.
     */
    fun requestPermission(action: PermissionAction) {
        DiagnosticLogger.log("InstallerViewModel.requestPermission($action)")
        updateState { it.copy(permissionDialogAction = action, pendingPermissionAction = action) }
    }

    fun onPermissionDialogConfirmed() {
        // Whatever action opened the dialog, confirming turns the pending action into
        // `OPEN_SETTINGS`, so the UI's next step is the settings screen.
        updateState { it.copy(permissionDialogAction = null, showPermissionDialog = false, pendingPermissionAction = PermissionAction.OPEN_SETTINGS) }
    }

    fun onPermissionDialogDismissed() {
        // Dismissing only hides the dialog and leaves `pendingPermissionAction` as it was.
        updateState { it.copy(permissionDialogAction = null) }
    }

    fun consumePermissionAction(action: PermissionAction) {
        updateState {
            // The pending action is cleared only when it matches. A late consume of an older
            // action, for example `consumePermissionAction(X)` while `OPEN_SETTINGS` is pending,
            // leaves the newer request in place.
            if (it.pendingPermissionAction == action) it.copy(pendingPermissionAction = null) else it
        }
    }

    fun setLastSelectedUri(uri: Uri?) {
        updateState { it.copy(lastSelectedUri = uri?.toString()) }
    }

    fun onPackageSelected(uri: Uri) {
        DiagnosticLogger.log("onPackageSelected вызван")
        DiagnosticLogger.logFileAnalysisStart(uri.toString())
        viewModelScope.launch {
            // A picked document keeps its read grant; a VIEW/SEND Uri has none to persist, which is only logged.
            DiagnosticLogger.logTakePersistablePermission(uri.toString())
            TakePersistablePermissionAction(this@InstallerViewModel, uri)()
            // Errors and OBB status from a previously selected package are cleared before analysis
            // starts, so stale messages don't show for the new one.
            updateState {
                it.copy(
                    isAnalyzing = true,
                    error = null,
                    lastSelectedUri = uri.toString(),
                    obbCopyStatus = null,
                    obbCopyState = ObbCopyUiState.Idle,
                )
            }
            try {
                DiagnosticLogger.log("Начало analyzePackage")
                // Both timings use wall-clock milliseconds and are only logged.
                val startTime = System.currentTimeMillis()
                val bundle = analyzePackage(uri)
                val analysisTime = System.currentTimeMillis() - startTime
                DiagnosticLogger.log("analyzePackage завершен за ${analysisTime}мс")
                DiagnosticLogger.logAnalysisResult(
                    fileCount = bundle.files.size,
                    obbCount = bundle.obbFiles.size,
                    manifestPackage = bundle.manifest?.packageName,
                    signatureCount = if (bundle.signing != null) 1 else 0,
                    analysisDuration = analysisTime
                )
                // The bundle is stored before the compatibility check so that
                // `handleObbCopyIfNeeded` and the UI helpers can read it. If the check throws, the
                // new bundle stays stored even though an error is shown.
                currentBundle = bundle

                DiagnosticLogger.log("Начало checkCompatibility")
                val compatStartTime = System.currentTimeMillis()
                val compatibility = checkCompatibility(bundle)
                val compatTime = System.currentTimeMillis() - compatStartTime
                DiagnosticLogger.log("checkCompatibility завершен за ${compatTime}мс, предупреждений: ${compatibility.warnings.size}")

                updateState(PackageSelectedUiUpdate(compatibility, bundle, this@InstallerViewModel))

                DiagnosticLogger.log("Начало handleObbCopyIfNeeded")
                // May return at once, or launch its own coroutine for the copy. Failures inside
                // that coroutine are reported through the OBB fields, not the catch below.
                handleObbCopyIfNeeded()
                DiagnosticLogger.logFileAnalysisEnd(true)
            } catch (throwable: Throwable) {
                DiagnosticLogger.log("ERROR в onPackageSelected: ${throwable.message}")
                DiagnosticLogger.saveCrashLog(Thread.currentThread(), throwable)
                DiagnosticLogger.logFileAnalysisEnd(false)
                // Any failure from analysis, the compatibility check or the OBB precheck ends
                // analysis and shows the message, which can be null.
                updateState { it.copy(isAnalyzing = false, error = throwable.message) }
            }
        }
    }

    fun install() {
        // Does nothing without an analyzed bundle. Every progress emission of the install flow
        // goes to the collector, which can write `_installResult`.
        val bundle = currentBundle ?: return
        viewModelScope.launch {
            installPackage(bundle, InstallOptions(false, null)).collect(InstallProgressCollector(this@InstallerViewModel))
        }
    }

    fun dismissInstallResult() {
        _installResult.value = null
    }

    fun shareSelectedApk() {
        val bundle = currentBundle ?: return
        // Returns silently when there is no bundle, no base split, no local path, or when the file
        // no longer exists on disk.
        val baseFile = bundle.files.firstOrNull { it.isBase } ?: return
        val apkFile = File(baseFile.localPath ?: return)
        if (!apkFile.exists()) return
        shareFile(
            file = apkFile,
            mime = "application/vnd.android.package-archive",
            title = "Поделиться APK",
        )
    }

    fun exportBundleAsApks() {
        // Each split that has an existing local file becomes one zip entry named by its
        // `displayName`, and splits without a file are skipped. Two splits with the same display
        // name make `putNextEntry` throw a `ZipException`, which reaches `onFailure`.
        val bundle = currentBundle ?: return
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                val exportDir = File(context.cacheDir, "exports").apply { mkdirs() }
                val packageName = bundle.manifest?.packageName ?: "bundle"
                // The name has the form `<package>_<millis>.apks` in `cacheDir/exports`, with
                // "bundle" used when the manifest has no package name.
                val output = File(exportDir, "${packageName}_${System.currentTimeMillis()}.apks")
                ZipOutputStream(FileOutputStream(output)).use { zip ->
                    bundle.files.forEach { pkgFile ->
                        val sourceFile = File(pkgFile.localPath ?: return@forEach)
                        if (!sourceFile.exists()) return@forEach
                        zip.putNextEntry(ZipEntry(pkgFile.displayName))
                        sourceFile.inputStream().use { input -> input.copyTo(zip) }
                        zip.closeEntry()
                    }
                }
                // Switches back to Main so the chooser starts on the main thread after the zip is
                // closed.
                withContext(Dispatchers.Main) {
                    shareFile(
                        file = output,
                        mime = "application/octet-stream",
                        title = "Экспорт APKS",
                    )
                }
            }.onFailure { error ->
                updateState {
                    it.copy(
                        obbCopyStatus = ObbCopyStatus(
                            message = "Не удалось экспортировать пакет: ${error.message}",
                            canRetry = false,
                            isError = true,
                        )
                    )
                }
            }
        }
    }

    internal fun shareFile(file: File, mime: String, title: String) {
        // The authority must match the `FileProvider` declared for `${packageName}.fileprovider`.
        // A file outside its configured paths makes `getUriForFile` throw
        // `IllegalArgumentException`.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file
        )
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = mime
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // `NEW_TASK` is needed on both intents because the activity starts from the
            // application context, not from an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        val chooser = Intent.createChooser(intent, title).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(chooser)
    }

    fun onObbAccessGranted(uri: Uri) {
        // Keeps read and write access to the tree across restarts. This throws `SecurityException`
        // if the Uri was not granted as persistable.
        context.contentResolver.takePersistableUriPermission(
            uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
        )
        viewModelScope.launch {
            // No copy is started here. The save makes `obbTreeUriFlow` emit, and the collector in
            // `init` runs the copy.
            preferences.saveObbTreeUri(uri)
        }
    }

    internal fun toUiModel(file: PackageFile): BundleFileUi = with(file) { BundleFileUi(
        name = displayName,
        sizeLabel = formatBytes(sizeBytes),
        isBase = isBase,
    ) }

    /**
     * A null package name gives an empty segment, for example "Android/obb//main.obb".
     */
    internal fun toUiModel(obb: ObbFile, packageName: String?): ObbUi = with(obb) { ObbUi(
        name = displayName,
        sizeLabel = formatBytes(sizeBytes),
        targetPath = "Android/obb/${packageName.orEmpty()}/$displayName",
        localPath = localPath,
    ) }

    internal fun toUiModel(info: SigningInfo): SignatureInfoUi = with(info) { SignatureInfoUi(
        signer = signer,
        sha256 = certificateSha256,
        md5 = certificateMd5,
    ) }

    /**
     * Divides by 1024 until the value is below 1024 or the unit reaches GB. For example, 1536
     * becomes "1.5 KB", and 2048 GB stays "2048.0 GB". Non-positive sizes return "0 B". `format`
     * uses the default locale, so the decimal separator may be a comma.
     */
    private fun formatBytes(bytes: Long): String {
        if (bytes <= 0) return "0 B"
        val units = arrayOf("B", "KB", "MB", "GB")
        var value = bytes.toDouble()
        var unitIndex = 0
        while (value >= 1024 && unitIndex < units.lastIndex) {
            value /= 1024
            unitIndex++
        }
        return "%.1f %s".format(value, units[unitIndex])
    }

    internal fun handleObbCopyIfNeeded() {
        val bundle = currentBundle ?: return
        // Does nothing when there is no bundle or the bundle has no OBB files. Without a granted
        // tree it only sets a status asking for permission.
        if (bundle.obbFiles.isEmpty()) return
        val treeUri = obbTreeUri.value
        if (treeUri == null) {
            updateState {
                it.copy(
                    obbCopyStatus = ObbCopyStatus(
                        message = context.getString(R.string.installer_obb_copy_need_permission),
                        needsPermission = true,
                    )
                )
            }
            return
        }
        viewModelScope.launch {
            // Marks the copy as in progress and clears the previous status before the IO work
            // starts.
            updateState {
                it.copy(
                    obbCopyState = ObbCopyUiState.InProgress,
                    obbCopyStatus = null,
                    error = null
                )
            }
            // `runCatching` catches the `IllegalStateException`s thrown by `copyObbFiles` as well
            // as IO and `SecurityException` failures.
            val result = runCatching {
                withContext(Dispatchers.IO) {
                    copyObbFiles(bundle, treeUri)
                }
            }
            updateState { current ->
                result.fold(
                    onSuccess = {
                        current.copy(
                            obbCopyStatus = ObbCopyStatus(
                                message = context.getString(R.string.installer_obb_copy_success),
                            ),
                            obbCopyState = ObbCopyUiState.Success,
                            error = null,
                        )
                    },
                    onFailure = { throwable ->
                        current.copy(
                            obbCopyStatus = ObbCopyStatus(
                                message = context.getString(
                                    R.string.installer_obb_copy_error,
                                    throwable.message ?: "неизвестная ошибка",
                                ),
                                needsPermission = true,
                                canRetry = true,
                                isError = true,
                            ),
                            obbCopyState = ObbCopyUiState.Error(
                                throwable.message ?: "неизвестная ошибка",
                            ),
                            error = throwable.message,
                        )
                    },
                )
            }
        }
    }

    /**
     * Blocking work that must run off the main thread. It builds Android/obb/<package> under the
     * granted tree and writes every OBB there. It throws `IllegalStateException` when the package
     * name is unknown, the tree cannot be opened, or a directory or file cannot be created.
     */
    internal fun copyObbFiles(bundle: PackageBundle, treeUri: Uri) {
        val packageName = bundle.manifest?.packageName
            ?: throw IllegalStateException("Неизвестный пакет для OBB")
        val root = DocumentFile.fromTreeUri(context, treeUri)
            ?: throw IllegalStateException("Нет доступа к выбранной директории")
        val androidDir = ensureChild(root, "Android")
        // Falls back to a freshly created "Android" directory only when "Android" could not be resolved
        val obbDir = androidDir?.let { ensureChild(it, "obb") }
            ?: root.takeIf { androidDir == null }?.createDirectory("Android")?.let { ensureChild(it, "obb") }
            ?: throw IllegalStateException("Не удалось создать папку OBB")
        // Throws when the package directory can neither be found nor created.
        val targetDir = ensureChild(obbDir, packageName) ?: obbDir.createDirectory(packageName)
            ?: throw IllegalStateException("Не удалось создать каталог приложения")

        // An existing file with the same name is reused. Opening it with mode "wt" truncates it
        // first, so a smaller new OBB leaves no trailing bytes from the old one.
        bundle.obbFiles.forEach { obb ->
            val target = targetDir.findFile(obb.displayName) ?: targetDir.createFile(
                "application/octet-stream",
                obb.displayName,
            ) ?: throw IllegalStateException("Не удалось создать ${obb.displayName}")
            val output = context.contentResolver.openOutputStream(target.uri, "wt")
                ?: throw IllegalStateException("Нет доступа к ${target.name}")
            output.use { stream ->
                FileInputStream(File(obb.localPath)).use { input ->
                    input.copyTo(stream)
                }
            }
        }
    }

    // Returns the child directory with the given name, creating it when absent
    private fun ensureChild(parent: DocumentFile, name: String): DocumentFile? =
        parent.listFiles().firstOrNull { it.name == name } ?: parent.createDirectory(name)

    /**
     * These keys connect `persistState` with the initial reads above. Renaming one means values
     * saved under the old key are no longer restored.
     */
    companion object {
        private const val KEY_PENDING_PERMISSION_ACTION = "pending_permission_action"
        private const val KEY_SHOW_PERMISSION_DIALOG = "show_permission_dialog"
        private const val KEY_LAST_SELECTED_URI = "last_selected_uri"
    }
}
