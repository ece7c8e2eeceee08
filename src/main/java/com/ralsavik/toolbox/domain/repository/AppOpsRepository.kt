package com.ralsavik.toolbox.domain.repository

import com.ralsavik.toolbox.domain.model.AppOpMode
import com.ralsavik.toolbox.domain.model.AppOpsSnapshot

/** 应用运行权限(AppOps)管理:读取快照与切换单项模式。 */
interface AppOpsRepository {
    /** 读取目标应用的 AppOps 快照。 */
    suspend fun load(packageName: String): Result<AppOpsSnapshot>

    /** 切换单项 op 模式。模式语义见 [AppOpMode]。 */
    suspend fun setMode(packageName: String, opName: String, mode: AppOpMode): Result<Unit>
}
