/*
 * Builds InstalledAppsRepositoryImpl objects for Dagger from five dependencies, each held as a
 * provider: a Context, an OperationLogger, a BackupCryptoManager, UserPreferences and an
 * ApkTrackerScanner. create only stores the providers. get resolves each provider at call time and
 * passes the values to newInstance, which calls the repository constructor directly. Because
 * nothing is resolved until get, whether the repository shares dependency instances with other
 * objects depends on how those providers are bound, not on this factory.
 */
package com.ralsavik.toolbox.data.repository;

import android.content.Context;

import com.ralsavik.toolbox.data.crypto.BackupCryptoManager;
import com.ralsavik.toolbox.data.preferences.UserPreferences;
import com.ralsavik.toolbox.data.security.ApkTrackerScanner;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class InstalledAppsRepositoryImpl_Factory implements Factory<InstalledAppsRepositoryImpl> {
  // Providers are stored instead of resolved values, so each get reads from the dependency graph
  // again.
  private final Provider<Context> contextProvider;

  private final Provider<OperationLogger> operationLoggerProvider;

  private final Provider<BackupCryptoManager> backupCryptoManagerProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<ApkTrackerScanner> trackerScannerProvider;

  public InstalledAppsRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<OperationLogger> operationLoggerProvider,
      Provider<BackupCryptoManager> backupCryptoManagerProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<ApkTrackerScanner> trackerScannerProvider) {
    this.contextProvider = contextProvider;
    this.operationLoggerProvider = operationLoggerProvider;
    this.backupCryptoManagerProvider = backupCryptoManagerProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.trackerScannerProvider = trackerScannerProvider;
  }

  @Override
  public InstalledAppsRepositoryImpl get() {
    // Each call builds a new repository. The providers are queried in the order of the
    // constructor's parameters, so if one provider throws, construction stops before the
    // repository exists.
    return newInstance(contextProvider.get(), operationLoggerProvider.get(), backupCryptoManagerProvider.get(), userPreferencesProvider.get(), trackerScannerProvider.get());
  }

  public static InstalledAppsRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<OperationLogger> operationLoggerProvider,
      Provider<BackupCryptoManager> backupCryptoManagerProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<ApkTrackerScanner> trackerScannerProvider) {
    return new InstalledAppsRepositoryImpl_Factory(contextProvider, operationLoggerProvider, backupCryptoManagerProvider, userPreferencesProvider, trackerScannerProvider);
  }

  public static InstalledAppsRepositoryImpl newInstance(Context context,
      OperationLogger operationLogger, BackupCryptoManager backupCryptoManager,
      UserPreferences userPreferences, ApkTrackerScanner trackerScanner) {
    // Skips the providers, so callers that already hold all five dependencies can build a
    // repository directly.
    return new InstalledAppsRepositoryImpl(context, operationLogger, backupCryptoManager, userPreferences, trackerScanner);
  }
}
