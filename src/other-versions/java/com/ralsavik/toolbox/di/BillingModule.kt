/*
 * Registers in Hilt's application-wide component a provider that builds one ProRepository, so
 * every injection point shares the same instance.
 */
package com.ralsavik.toolbox.di

import android.content.Context
import com.ralsavik.toolbox.data.billing.ProRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Hilt 依赖注入模块 - 计费提供者
 */
@Module
@InstallIn(SingletonComponent::class)
object BillingModule {

    /**
     * 提供 ProRepository 单例
     */
    @Provides
    @Singleton
    fun provideProRepository(
        @ApplicationContext context: Context
    ): ProRepository {
        // Receives the application context rather than an activity context.
        return ProRepository(context)
    }
}
