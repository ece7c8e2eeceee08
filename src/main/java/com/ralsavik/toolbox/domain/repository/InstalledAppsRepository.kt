package com.ralsavik.toolbox.domain.repository

import com.ralsavik.toolbox.domain.model.AppComponents
import com.ralsavik.toolbox.domain.model.BackupEncryptionConfig
import com.ralsavik.toolbox.domain.model.ExportFormat
import com.ralsavik.toolbox.domain.model.ExportedBackup
import com.ralsavik.toolbox.domain.model.InstalledApp
import com.ralsavik.toolbox.domain.model.PermissionStatus
import com.ralsavik.toolbox.domain.model.SignatureInfo
import com.ralsavik.toolbox.domain.model.TrackerInfo
import kotlinx.coroutines.flow.Flow

/** 已安装应用的读取与导出。 */
interface InstalledAppsRepository {
    /** 订阅已安装应用列表。 */
    fun observeInstalledApps(): Flow<List<InstalledApp>>

    /** 加载应用组件。 */
    suspend fun loadComponents(packageName: String): Result<AppComponents>

    /** 加载 Manifest 概览文本。 */
    suspend fun loadManifest(packageName: String): Result<String>

    /** 导出应用，返回 [ExportedBackup]。 */
    suspend fun export(
        packageName: String,
        format: ExportFormat,
        encryption: BackupEncryptionConfig = BackupEncryptionConfig.None
    ): Result<ExportedBackup>

    /** 加载权限一览及其状态。 */
    suspend fun loadPermissions(packageName: String): Result<List<PermissionStatus>>

    /** 加载 APK 签名。 */
    suspend fun loadSignature(packageName: String): Result<SignatureInfo>

    /** 扫描应用内嵌的追踪器。 */
    suspend fun scanTrackers(packageName: String): Result<TrackerInfo>

    /** 批量卸载。 */
    suspend fun uninstallPackages(packages: List<String>): Result<Unit>
}
