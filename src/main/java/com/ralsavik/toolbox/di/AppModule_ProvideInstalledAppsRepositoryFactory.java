package com.ralsavik.toolbox.di;

import android.content.Context;

import com.ralsavik.toolbox.data.crypto.BackupCryptoManager;
import com.ralsavik.toolbox.data.preferences.UserPreferences;
import com.ralsavik.toolbox.data.repository.OperationLogger;
import com.ralsavik.toolbox.data.security.ApkTrackerScanner;
import com.ralsavik.toolbox.domain.repository.InstalledAppsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AppModule_ProvideInstalledAppsRepositoryFactory implements Factory<InstalledAppsRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<OperationLogger> loggerProvider;

  private final Provider<BackupCryptoManager> backupCryptoManagerProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<ApkTrackerScanner> trackerScannerProvider;

  public AppModule_ProvideInstalledAppsRepositoryFactory(Provider<Context> contextProvider,
      Provider<OperationLogger> loggerProvider,
      Provider<BackupCryptoManager> backupCryptoManagerProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<ApkTrackerScanner> trackerScannerProvider) {
    this.contextProvider = contextProvider;
    this.loggerProvider = loggerProvider;
    this.backupCryptoManagerProvider = backupCryptoManagerProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.trackerScannerProvider = trackerScannerProvider;
  }

  @Override
  public InstalledAppsRepository get() {
    // All five providers are asked again on every call. Nothing here caches the repository, so
    // each get() goes back to the module.
    return provideInstalledAppsRepository(contextProvider.get(), loggerProvider.get(), backupCryptoManagerProvider.get(), userPreferencesProvider.get(), trackerScannerProvider.get());
  }

  // Keeps the providers unresolved. The argument order is context, logger, crypto manager,
  // preferences, tracker scanner.
  public static AppModule_ProvideInstalledAppsRepositoryFactory create(
      Provider<Context> contextProvider, Provider<OperationLogger> loggerProvider,
      Provider<BackupCryptoManager> backupCryptoManagerProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<ApkTrackerScanner> trackerScannerProvider) {
    return new AppModule_ProvideInstalledAppsRepositoryFactory(contextProvider, loggerProvider, backupCryptoManagerProvider, userPreferencesProvider, trackerScannerProvider);
  }

  public static InstalledAppsRepository provideInstalledAppsRepository(Context context,
      OperationLogger logger, BackupCryptoManager backupCryptoManager,
      UserPreferences userPreferences, ApkTrackerScanner trackerScanner) {
    // checkNotNullFromProvides turns a null result from the module into a NullPointerException at
    // this point.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideInstalledAppsRepository(context, logger, backupCryptoManager, userPreferences, trackerScanner));
  }
}
