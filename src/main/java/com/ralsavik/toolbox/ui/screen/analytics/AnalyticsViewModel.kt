/*
 * Takes one snapshot of the installed apps from InstalledAppsRepository plus the space on the data
 * partition, and turns them into display objects whose strings are already formatted. Each pass
 * runs on the IO dispatcher in viewModelScope. It sets statistics first and storage info second.
 * Until the first pass started from init finishes, both flows hold default-constructed objects.
 */
package com.ralsavik.toolbox.ui.screen.analytics

import android.content.Context
import android.os.Environment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralsavik.toolbox.domain.repository.InstalledAppsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * App statistics (counts, total size, largest and recently installed apps) and the storage of the
 * data partition; both are computed on creation and again on each refresh().
 */
@HiltViewModel
class AnalyticsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val appsRepository: InstalledAppsRepository,
) : ViewModel() {

    /**
     * Private mutable flows exposed read-only, so only refresh() writes them.
     */
    private val _statistics = MutableStateFlow(AppStatistics())
    val statistics: StateFlow<AppStatistics> = _statistics.asStateFlow()

    private val _storageInfo = MutableStateFlow(StorageInfo())
    val storageInfo: StateFlow<StorageInfo> = _storageInfo.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch(Dispatchers.IO) {
            // first() takes only the current emission, so later changes in the repository are not
            // seen until refresh() runs again.
            val apps = appsRepository.observeInstalledApps().first()
            // A new SimpleDateFormat on each pass, used only inside this coroutine; the class is
            // not thread-safe. It uses the device's default locale.
            val dateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
            val totalSize = apps.sumOf { it.sizeBytes }
            // Each top list sorts descending and then keeps at most TOP_COUNT entries. With 25
            // apps, that is the 10 largest by sizeBytes and the 10 newest by installTime. With
            // fewer apps the lists are shorter. With none, every count is 0 and the total formats
            // as "0.0 MB".
            _statistics.value = AppStatistics(
                totalApps = apps.size,
                userApps = apps.count { !it.isSystem },
                systemApps = apps.count { it.isSystem },
                totalSize = totalSize,
                totalSizeFormatted = formatSize(totalSize),
                topLargestApps = apps.sortedByDescending { it.sizeBytes }.take(TOP_COUNT).map {
                    AppSizeInfo(it.packageName, it.label, it.sizeBytes, formatSize(it.sizeBytes))
                },
                recentlyInstalled = apps.sortedByDescending { it.installTime }.take(TOP_COUNT).map {
                    AppInstallInfo(it.packageName, it.label, it.installTime, dateFormat.format(Date(it.installTime)))
                }
            )
            // Only the data partition is measured; totalSpace and freeSpace are read one after the
            // other, not together.
            val dataDir = Environment.getDataDirectory()
            val total = dataDir.totalSpace
            val free = dataDir.freeSpace
            // usedPercent uses integer arithmetic. For example, total 64 GiB and free 16 GiB give
            // 48*100/64 = 75. A total of 0 yields 0 instead of dividing by zero.
            _storageInfo.value = StorageInfo(
                totalSpace = total,
                usedSpace = total - free,
                freeSpace = free,
                usedPercent = if (total > 0) ((total - free) * 100 / total).toInt() else 0,
                usedFormatted = formatSize(total - free),
                freeFormatted = formatSize(free),
                totalFormatted = formatSize(total)
            )
        }
    }

    /**
     * Sizes of at least 1 GiB show two decimals in GB; smaller sizes show one decimal in MB.
     * Locale.US keeps the decimal point a dot. For example, 1610612736 bytes gives "1.50 GB" and
     * 5242880 gives "5.0 MB".
     */
    private fun formatSize(bytes: Long): String = when {
        bytes >= GB -> String.format(Locale.US, "%.2f GB", bytes.toDouble() / GB)
        else -> String.format(Locale.US, "%.1f MB", bytes.toDouble() / MB)
    }

    /**
     * Binary units: MB is 1048576 bytes and GB is 1073741824 bytes.
     */
    private companion object {
        const val TOP_COUNT = 10
        const val MB = 1024L * 1024L
        const val GB = 1024L * MB
    }
}
