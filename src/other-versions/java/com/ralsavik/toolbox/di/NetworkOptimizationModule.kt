/*
 * Supplies Hilt's application-wide component with single instances of the network optimization and
 * network log repositories, both built from the application context.
 */
package com.ralsavik.toolbox.di

import android.content.Context
import com.ralsavik.toolbox.data.network.NetworkLogRepository
import com.ralsavik.toolbox.data.network.NetworkOptimizationRepository
import com.ralsavik.toolbox.data.network.ProxyPacService
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Hilt 依赖注入模块 - 网络优化模块
 */
@Module
@InstallIn(SingletonComponent::class)
object NetworkOptimizationModule {

    /**
     * ProxyPacService must itself be bindable in the singleton graph, or Hilt cannot build this
     * repository.
     */
    @Provides
    @Singleton
    fun provideNetworkOptimizationRepository(
        @ApplicationContext context: Context,
        proxyPacService: ProxyPacService
    ): NetworkOptimizationRepository {
        return NetworkOptimizationRepository(context, proxyPacService)
    }

    /**
     * Scoped as a singleton, so every consumer sees the same log repository.
     */
    @Provides
    @Singleton
    fun provideNetworkLogRepository(
        @ApplicationContext context: Context
    ): NetworkLogRepository {
        return NetworkLogRepository(context)
    }
}
