/*
 * Loads the components of one package, named in the saved state handle, into an observable UI
 * state and records each successful view in the operation log. Construction alone starts the work:
 * the init block either launches one load in viewModelScope or reports a missing package at once.
 * Observers of state therefore first see loading, then a single final state.
 */
package com.ralsavik.toolbox.ui.screen.components

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ralsavik.toolbox.data.repository.OperationLogger
import com.ralsavik.toolbox.domain.entity.OperationLogEntry
import com.ralsavik.toolbox.domain.entity.OperationStatus
import com.ralsavik.toolbox.domain.entity.OperationType
import com.ralsavik.toolbox.domain.usecase.LoadComponentsUseCase

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ComponentsViewModel @Inject constructor(
    private val loadComponents: LoadComponentsUseCase,
    private val logger: OperationLogger,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * A missing key becomes an empty string, which the init block treats like a blank name.
     */
    private val packageName: String = savedStateHandle["packageName"] ?: ""

    /**
     * Starts in loading so the screen shows progress until the launched load replaces it.
     */
    private val _state = MutableStateFlow(ComponentsUiState(isLoading = true))
    val state: StateFlow<ComponentsUiState> = _state.asStateFlow()

    init {
        if (packageName.isNotBlank()) {
            viewModelScope.launch {
                // Each outcome builds a fresh state instead of copying the current one, so a
                // failure state carries no package name.
                loadComponents(packageName)
                    .onSuccess { components ->
                        _state.value = ComponentsUiState(
                            isLoading = false,
                            components = components,
                            packageName = packageName
                        )
                        // Logged after the state update and only on success; the failure branch
                        // writes no log entry.
                        logger.log(
                            OperationLogEntry(
                                timestamp = System.currentTimeMillis(),
                                type = OperationType.COMPONENT_VIEW,
                                status = OperationStatus.SUCCESS,
                                message = "Просмотр компонентов $packageName",
                                packageName = packageName,
                                extra = null
                            )
                        )
                    }
                    .onFailure { e ->
                        _state.value = ComponentsUiState(isLoading = false, error = e.message)
                    }
            }
        } else {
            _state.value = ComponentsUiState(isLoading = false, error = "Пакет не выбран")
        }
    }
}
