/*
 * Produces DashboardViewModel instances by combining four providers: the installed-apps
 * observation use case, a StorageInsightsAnalyzer, an ApkDownloadManager and UserPreferences. The
 * constructor and create() only capture the providers. get() resolves each provider once, in
 * parameter order, and forwards the results to newInstance, the only place in this class that
 * calls the ViewModel constructor. newInstance can also be used on its own when the dependencies
 * are already built.
 */
package com.ralsavik.toolbox.ui.screen.dashboard;

import com.ralsavik.toolbox.data.download.ApkDownloadManager;
import com.ralsavik.toolbox.data.preferences.UserPreferences;
import com.ralsavik.toolbox.data.storage.StorageInsightsAnalyzer;
import com.ralsavik.toolbox.domain.usecase.ObserveInstalledAppsUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DashboardViewModel_Factory implements Factory<DashboardViewModel> {
  private final Provider<ObserveInstalledAppsUseCase> observeInstalledAppsProvider;

  private final Provider<StorageInsightsAnalyzer> storageAnalyzerProvider;

  private final Provider<ApkDownloadManager> downloadManagerProvider;

  private final Provider<UserPreferences> preferencesProvider;

  /**
   * Stores the four providers without resolving them, so no dependency is requested until the
   * first get().
   */
  public DashboardViewModel_Factory(
      Provider<ObserveInstalledAppsUseCase> observeInstalledAppsProvider,
      Provider<StorageInsightsAnalyzer> storageAnalyzerProvider,
      Provider<ApkDownloadManager> downloadManagerProvider,
      Provider<UserPreferences> preferencesProvider) {
    this.observeInstalledAppsProvider = observeInstalledAppsProvider;
    this.storageAnalyzerProvider = storageAnalyzerProvider;
    this.downloadManagerProvider = downloadManagerProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public DashboardViewModel get() {
    // Every call resolves all four providers again and returns a new DashboardViewModel; the
    // factory holds no instance between calls.
    return newInstance(observeInstalledAppsProvider.get(), storageAnalyzerProvider.get(), downloadManagerProvider.get(), preferencesProvider.get());
  }

  public static DashboardViewModel_Factory create(
      Provider<ObserveInstalledAppsUseCase> observeInstalledAppsProvider,
      Provider<StorageInsightsAnalyzer> storageAnalyzerProvider,
      Provider<ApkDownloadManager> downloadManagerProvider,
      Provider<UserPreferences> preferencesProvider) {
    return new DashboardViewModel_Factory(observeInstalledAppsProvider, storageAnalyzerProvider, downloadManagerProvider, preferencesProvider);
  }

  public static DashboardViewModel newInstance(ObserveInstalledAppsUseCase observeInstalledApps,
      StorageInsightsAnalyzer storageAnalyzer, ApkDownloadManager downloadManager,
      UserPreferences preferences) {
    return new DashboardViewModel(observeInstalledApps, storageAnalyzer, downloadManager, preferences);
  }
}
