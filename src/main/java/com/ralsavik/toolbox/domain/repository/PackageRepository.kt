package com.ralsavik.toolbox.domain.repository

import android.net.Uri
import com.ralsavik.toolbox.domain.model.CompatibilityStatus
import com.ralsavik.toolbox.domain.model.InstallOptions
import com.ralsavik.toolbox.domain.model.PackageBundle
import kotlinx.coroutines.flow.Flow

/** APK/XAPK 安装数据通道。 */
interface PackageRepository {
    /** 解析输入 Uri，返回 [PackageBundle]。 */
    suspend fun analyze(uri: Uri): PackageBundle

    /** 检查设备是否可运行该应用。 */
    suspend fun checkCompatibility(bundle: PackageBundle): CompatibilityStatus

    /** 触发安装，返回进度流。 */
    suspend fun install(bundle: PackageBundle, options: InstallOptions): Flow<InstallProgress>
}
