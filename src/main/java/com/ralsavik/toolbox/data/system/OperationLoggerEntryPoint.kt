/*
 * Lets code outside Hilt injection, such as a broadcast receiver, fetch OperationLogger from the
 * singleton component.
 */
package com.ralsavik.toolbox.data.system

import com.ralsavik.toolbox.data.repository.OperationLogger
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface OperationLoggerEntryPoint {
    fun operationLogger(): OperationLogger
}
