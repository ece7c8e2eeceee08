/*
 * Holds the state and actions of the torrent screen: it turns the repository's torrent map,
 * session stats and settings into screen-ready state flows, keeps dialog and loading flags in one
 * TorrentUiState, and sends one-off feedback through a shared event flow. On creation it checks
 * the native torrent library and binds the service only if the library loads. Torrent-adding and
 * service-start actions pass two gates in order, first Pro status and then library availability,
 * and each failed gate emits an event instead of acting. Adding a torrent starts the service on
 * demand and waits a bounded time for it to bind.
 */
package com.ralsavik.toolbox.ui.screen.torrent

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralsavik.toolbox.data.billing.ProRepository
import com.ralsavik.toolbox.data.torrent.TorrentRepository
import com.ralsavik.toolbox.data.torrent.TorrentService
import com.ralsavik.toolbox.domain.model.AddTorrentResult
import com.ralsavik.toolbox.domain.model.FilePriority
import com.ralsavik.toolbox.domain.model.SessionStats
import com.ralsavik.toolbox.domain.model.TorrentFile
import com.ralsavik.toolbox.domain.model.TorrentInfo
import com.ralsavik.toolbox.domain.model.TorrentSettings
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class TorrentViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val torrentRepository: TorrentRepository,
    private val proRepository: ProRepository
) : ViewModel() {

    /**
     * Check if user has Pro subscription
     */
    val isProUser: StateFlow<Boolean> = proRepository.proStatusFlow
        .map { it.isActive }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Service running state
     */
    val isServiceRunning = torrentRepository.isServiceBound()

    /**
     * List of torrents, newest first
     */
    val torrents: StateFlow<List<TorrentInfo>> = torrentRepository.torrents
        .map { it.values.sortedByDescending { t -> t.addedTime } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Global session statistics
     */
    val sessionStats: StateFlow<SessionStats> = torrentRepository.sessionStats
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), SessionStats())

    /**
     * Torrent settings
     */
    val settings: StateFlow<TorrentSettings> = torrentRepository.settingsFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), TorrentSettings())

    /**
     * UI state
     */
    private val _uiState = MutableStateFlow(TorrentUiState())
    /**
     * Read-only view of the single mutable UI state; every change goes through update with copy,
     * so other fields are left as they are.
     */
    val uiState: StateFlow<TorrentUiState> = _uiState.asStateFlow()

    /**
     * Events for UI feedback
     */
    private val _events = MutableSharedFlow<TorrentEvent>()
    /**
     * A shared flow without replay: an event emitted while nothing is collecting is not stored for
     * later collectors.
     */
    val events: SharedFlow<TorrentEvent> = _events.asSharedFlow()

    /**
     * Native library availability check
     */
    private val _nativeLibraryAvailable = MutableStateFlow<Boolean?>(null)
    /**
     * Three states: null while the check is still running, then true or false. The gates compare
     * with != true, so null blocks actions just like false.
     */
    val nativeLibraryAvailable: StateFlow<Boolean?> = _nativeLibraryAvailable.asStateFlow()
    
    init {
        checkNativeLibrary()
    }
    
    /**
     * Binds the service only after the library loads. A load failure and a thrown exception both
     * leave the flag false and emit an Error event, so the screen can react to either.
     */
    private fun checkNativeLibrary() {
        viewModelScope.launch {
            try {
                val available = TorrentService.tryLoadNativeLibrary()
                _nativeLibraryAvailable.value = available
                if (!available) {
                    val error = TorrentService.nativeLibraryError
                    Timber.e("Native library not available: $error")
                    // Falls back to a fixed message when the service reports no error text.
                    _events.emit(TorrentEvent.Error(error ?: "Нативная библиотека недоступна"))
                } else {
                    Timber.d("Native library available")
                    torrentRepository.bindService()
                }
            } catch (e: Exception) {
                Timber.e(e, "Error checking native library")
                _nativeLibraryAvailable.value = false
                _events.emit(TorrentEvent.Error("Ошибка проверки библиотеки: ${e.message}"))
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
    }

    // === Service Control ===

    fun startService() {
        // The Pro check runs before the library check, so a non-Pro user gets RequiresPro even on
        // a device where the library is missing.
        if (!isProUser.value) {
            viewModelScope.launch {
                _events.emit(TorrentEvent.RequiresPro)
            }
            return
        }
        
        // Check native library first
        if (_nativeLibraryAvailable.value != true) {
            viewModelScope.launch {
                val error = TorrentService.nativeLibraryError ?: "Торрент-клиент недоступен на этом устройстве"
                _events.emit(TorrentEvent.Error(error))
            }
            return
        }
        
        // Reached only when the user is Pro and the library check returned true.
        torrentRepository.startService()
    }

    fun stopService() {
        torrentRepository.stopService()
    }

    // === Torrent Operations ===

    fun addMagnet(magnetUri: String) {
        if (!isProUser.value) {
            viewModelScope.launch {
                _events.emit(TorrentEvent.RequiresPro)
            }
            return
        }
        
        // Check native library
        if (_nativeLibraryAvailable.value != true) {
            viewModelScope.launch {
                _events.emit(TorrentEvent.Error("Торрент-клиент недоступен"))
            }
            return
        }
        
        // The loading flag is set before any work starts. It is cleared at the end of this
        // coroutine, after both the result branches and the catch, and also inside the early
        // return when binding fails, so every path leaves it false.
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            
            try {
                // First check if service is running, if not start it
                if (!torrentRepository.isServiceRunning()) {
                    torrentRepository.startService()
                    // Wait for service to bind (up to 5 seconds)
                    var retries = 0
                    while (!torrentRepository.isServiceBound().value && retries < 50) {
                        kotlinx.coroutines.delay(100)
                        retries++
                    }
                    
                    if (!torrentRepository.isServiceBound().value) {
                        _events.emit(TorrentEvent.Error("Не удалось запустить сервис торрентов"))
                        _uiState.update { it.copy(isLoading = false) }
                        return@launch
                    }
                }
                
                // Called only once the service is running or has bound.
                val result = torrentRepository.addMagnet(magnetUri)
                
                when (result) {
                    is AddTorrentResult.Success -> {
                        _events.emit(TorrentEvent.TorrentAdded(result.infoHash))
                        // Only success closes the dialog and clears the input; on AlreadyExists or
                        // Error the dialog stays open with the typed link still in it.
                        _uiState.update { it.copy(showAddDialog = false, magnetInput = "") }
                    }
                    is AddTorrentResult.AlreadyExists -> {
                        _events.emit(TorrentEvent.Error("Торрент уже добавлен"))
                    }
                    is AddTorrentResult.Error -> {
                        _events.emit(TorrentEvent.Error(result.message))
                    }
                    else -> {}
                }
            } catch (e: Exception) {
                Timber.e(e, "Error adding magnet")
                _events.emit(TorrentEvent.Error("Ошибка: ${e.message}"))
            }
            
            _uiState.update { it.copy(isLoading = false) }
        }
    }

    /**
     * Same gates and service start-up as addMagnet, but the content URI is first copied into the
     * app cache so the repository receives a plain File.
     */
    fun addTorrentFile(uri: Uri) {
        if (!isProUser.value) {
            viewModelScope.launch {
                _events.emit(TorrentEvent.RequiresPro)
            }
            return
        }
        
        // Check native library
        if (_nativeLibraryAvailable.value != true) {
            viewModelScope.launch {
                _events.emit(TorrentEvent.Error("Торрент-клиент недоступен"))
            }
            return
        }
        
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            
            try {
                // Copy file to cache
                val inputStream = context.contentResolver.openInputStream(uri)
                    ?: throw Exception("Не удалось открыть файл")
                
                // The current time in milliseconds makes the cache file name, so files from
                // separate calls get different names.
                val tempFile = File(context.cacheDir, "temp_${System.currentTimeMillis()}.torrent")
                inputStream.use { input ->
                    FileOutputStream(tempFile).use { output ->
                        input.copyTo(output)
                    }
                }
                
                // First check if service is running, if not start it
                if (!torrentRepository.isServiceRunning()) {
                    torrentRepository.startService()
                    // Wait for service to bind (up to 5 seconds)
                    var retries = 0
                    while (!torrentRepository.isServiceBound().value && retries < 50) {
                        kotlinx.coroutines.delay(100)
                        retries++
                    }
                    
                    // The copied file is deleted before this early return, because the finally
                    // block further down is not reached on this path.
                    if (!torrentRepository.isServiceBound().value) {
                        tempFile.delete()
                        _events.emit(TorrentEvent.Error("Не удалось запустить сервис торрентов"))
                        _uiState.update { it.copy(isLoading = false) }
                        return@launch
                    }
                }
                
                // The finally block deletes the temporary file whether addTorrentFile returns or
                // throws. The when below still runs on the returned result.
                val result = try {
                    torrentRepository.addTorrentFile(tempFile)
                } finally {
                    // Clean up temp file
                    tempFile.delete()
                }
                
                when (result) {
                    is AddTorrentResult.Success -> {
                        _events.emit(TorrentEvent.TorrentAdded(result.infoHash))
                        // Unlike addMagnet there is no magnet input to clear, so only the dialog
                        // is closed.
                        _uiState.update { it.copy(showAddDialog = false) }
                    }
                    is AddTorrentResult.AlreadyExists -> {
                        _events.emit(TorrentEvent.Error("Торрент уже добавлен"))
                    }
                    is AddTorrentResult.Error -> {
                        _events.emit(TorrentEvent.Error(result.message))
                    }
                    else -> {}
                }
            } catch (e: Exception) {
                Timber.e(e, "Error adding torrent file")
                _events.emit(TorrentEvent.Error("Ошибка: ${e.message}"))
            }
            
            _uiState.update { it.copy(isLoading = false) }
        }
    }

    fun togglePause(infoHash: String) {
        torrentRepository.togglePause(infoHash)
    }

    fun removeTorrent(infoHash: String, deleteFiles: Boolean) {
        torrentRepository.removeTorrent(infoHash, deleteFiles)
        // Clears the selection and closes the delete dialog whichever torrent was removed, so the
        // screen never keeps pointing at a torrent that no longer exists.
        _uiState.update { it.copy(selectedTorrent = null, showDeleteDialog = false) }
    }

    fun setSequentialDownload(infoHash: String, enabled: Boolean) {
        torrentRepository.setSequentialDownload(infoHash, enabled)
    }

    fun pauseAll() {
        torrentRepository.pauseAll()
    }

    fun resumeAll() {
        torrentRepository.resumeAll()
    }

    // === UI Actions ===

    fun showAddDialog(show: Boolean) {
        // The magnet input is reset on both opening and closing, so each dialog starts empty.
        _uiState.update { it.copy(showAddDialog = show, magnetInput = "") }
    }

    fun updateMagnetInput(value: String) {
        _uiState.update { it.copy(magnetInput = value) }
    }

    fun selectTorrent(infoHash: String?) {
        _uiState.update { it.copy(selectedTorrent = infoHash) }
    }

    fun showDeleteDialog(show: Boolean, infoHash: String? = null) {
        _uiState.update { 
            it.copy(
                showDeleteDialog = show,
                torrentToDelete = if (show) infoHash else null
            )
        }
    }

    fun showSettings(show: Boolean) {
        _uiState.update { it.copy(showSettings = show) }
    }

    fun saveSettings(newSettings: TorrentSettings) {
        // The settings dialog closes and SettingsSaved is emitted only after the repository call
        // returns. If that call throws, neither step runs.
        viewModelScope.launch {
            torrentRepository.saveSettings(newSettings)
            _uiState.update { it.copy(showSettings = false) }
            _events.emit(TorrentEvent.SettingsSaved)
        }
    }

    /**
     * Returns the repository's result directly, not a flow, so callers must call it again to see
     * later changes.
     */
    fun getTorrentFiles(infoHash: String): List<TorrentFile> {
        return torrentRepository.getTorrentFiles(infoHash)
    }

    /**
     * Устанавливает приоритет файла
     */
    fun setFilePriority(infoHash: String, fileIndex: Int, priority: FilePriority) {
        torrentRepository.setFilePriority(infoHash, fileIndex, priority)
    }
}
