/*
 * Registers app-wide singletons with Hilt: one Room database, the DAO read from it, and the
 * package, installed-apps and app-ops repositories, each exposed as its domain interface. The
 * package and installed-apps repositories are built here from the application context plus
 * collaborators such as the operation logger, which Hilt resolves from bindings elsewhere. The DAO
 * is taken from the database binding, so it belongs to that same single database instance.
 */
package com.ralsavik.toolbox.di

import android.content.Context
import androidx.room.Room
import com.ralsavik.toolbox.data.appops.AppOpsRepositoryImpl
import com.ralsavik.toolbox.data.crypto.BackupCryptoManager
import com.ralsavik.toolbox.data.dns.DnsTestHistoryDao
import com.ralsavik.toolbox.data.local.db.AppDatabase
import com.ralsavik.toolbox.data.preferences.UserPreferences
import com.ralsavik.toolbox.data.repository.InstalledAppsRepositoryImpl
import com.ralsavik.toolbox.data.repository.OperationLogger
import com.ralsavik.toolbox.data.repository.PackageRepositoryImpl
import com.ralsavik.toolbox.domain.repository.PackageRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): AppDatabase {
        // With fallbackToDestructiveMigration, a schema version change that has no matching
        // migration drops and recreates the tables, so stored rows are lost on such an upgrade.
        return Room.databaseBuilder(context, AppDatabase::class.java, "ralsavik_toolbox.db")
            .fallbackToDestructiveMigration()
            .build()
    }
    
    @Provides
    @Singleton
    fun providePackageRepository(
        @ApplicationContext context: Context,
        logger: OperationLogger
    ): PackageRepository {
        return PackageRepositoryImpl(context, logger)
    }
    
    @Provides
    @Singleton
    fun provideInstalledAppsRepository(
        @ApplicationContext context: Context,
        logger: OperationLogger,
        backupCryptoManager: BackupCryptoManager,
        userPreferences: UserPreferences,
        trackerScanner: com.ralsavik.toolbox.data.security.ApkTrackerScanner
    ): com.ralsavik.toolbox.domain.repository.InstalledAppsRepository {
        return InstalledAppsRepositoryImpl(context, logger, backupCryptoManager, userPreferences, trackerScanner)
    }
    
    @Provides
    @Singleton
    fun provideAppOpsRepository(
        impl: AppOpsRepositoryImpl
    ): com.ralsavik.toolbox.domain.repository.AppOpsRepository {
        return impl
    }
    
    @Provides
    @Singleton
    fun provideDnsTestHistoryDao(database: AppDatabase): DnsTestHistoryDao {
        return database.dnsTestHistoryDao()
    }
}
