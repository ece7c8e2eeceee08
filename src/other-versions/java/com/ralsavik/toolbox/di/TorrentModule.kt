/*
 * Binds TorrentRepository into Hilt's application-wide component as one instance created from the
 * application context.
 */
package com.ralsavik.toolbox.di

import android.content.Context
import com.ralsavik.toolbox.data.torrent.TorrentRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Hilt 依赖注入模块 - BT 下载提供者
 */
@Module
@InstallIn(SingletonComponent::class)
object TorrentModule {

    /**
     * Singleton scope keeps one repository for the lifetime of the application component, shared
     * by all consumers.
     */
    @Provides
    @Singleton
    fun provideTorrentRepository(
        @ApplicationContext context: Context
    ): TorrentRepository {
        return TorrentRepository(context)
    }
}
