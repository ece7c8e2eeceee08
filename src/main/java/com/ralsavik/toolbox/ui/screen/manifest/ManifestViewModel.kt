/*
 * Loads the manifest of the package named in the saved navigation arguments once, at construction,
 * and exposes the result as a read-only state flow. The state starts as loading, and one
 * replacement follows: either the manifest with its package name, or an error. Only a successful
 * load is written to the operation log.
 */
package com.ralsavik.toolbox.ui.screen.manifest

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralsavik.toolbox.data.repository.OperationLogger
import com.ralsavik.toolbox.domain.entity.OperationLogEntry
import com.ralsavik.toolbox.domain.entity.OperationStatus
import com.ralsavik.toolbox.domain.entity.OperationType
import com.ralsavik.toolbox.domain.usecase.LoadManifestUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ManifestViewModel @Inject constructor(
    private val loadManifest: LoadManifestUseCase,
    private val logger: OperationLogger,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * A missing argument becomes an empty string, which the init block treats as having no
     * package.
     */
    private val packageName: String = savedStateHandle["packageName"] ?: ""

    /**
     * Starts in loading so the screen shows progress until the coroutine finishes. For an empty
     * package name it is replaced at once, before init returns.
     */
    private val _state = MutableStateFlow(ManifestUiState(isLoading = true))
    val state: StateFlow<ManifestUiState> = _state.asStateFlow()

    init {
        if (packageName.isNotEmpty()) {
            viewModelScope.launch {
                // Each new state is built from defaults, so isLoading drops to false and nothing
                // from the previous state carries over.
                loadManifest(packageName)
                    .onSuccess { manifest ->
                        _state.value = ManifestUiState(
                            manifest = manifest,
                            packageName = packageName,
                        )
                        // The log entry is written only on success, after the state has been
                        // published. The failure branch leaves packageName empty and logs nothing.
                        logger.log(
                            OperationLogEntry(
                                timestamp = System.currentTimeMillis(),
                                type = OperationType.MANIFEST_VIEW,
                                status = OperationStatus.SUCCESS,
                                message = "Просмотр манифеста $packageName",
                                packageName = packageName,
                                extra = null,
                            )
                        )
                    }
                    .onFailure { e ->
                        _state.value = ManifestUiState(error = e.message)
                    }
            }
        } else {
            _state.value = ManifestUiState(error = "Пакет не найден")
        }
    }
}
