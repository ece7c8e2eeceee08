/*
 * Builds SecurityAlertsManager instances for Dagger from three providers: an app database, an
 * installed-apps use case and a tracker-scan use case. The providers are stored when the factory
 * is built. get pulls one value from each provider and passes them to newInstance, which calls the
 * manager's constructor.
 */
package com.ralsavik.toolbox.data.security;

import com.ralsavik.toolbox.data.local.db.AppDatabase;
import com.ralsavik.toolbox.domain.usecase.ObserveInstalledAppsUseCase;
import com.ralsavik.toolbox.domain.usecase.ScanTrackersUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SecurityAlertsManager_Factory implements Factory<SecurityAlertsManager> {
  private final Provider<AppDatabase> databaseProvider;

  private final Provider<ObserveInstalledAppsUseCase> observeInstalledAppsProvider;

  private final Provider<ScanTrackersUseCase> scanTrackersUseCaseProvider;

  public SecurityAlertsManager_Factory(Provider<AppDatabase> databaseProvider,
      Provider<ObserveInstalledAppsUseCase> observeInstalledAppsProvider,
      Provider<ScanTrackersUseCase> scanTrackersUseCaseProvider) {
    this.databaseProvider = databaseProvider;
    this.observeInstalledAppsProvider = observeInstalledAppsProvider;
    this.scanTrackersUseCaseProvider = scanTrackersUseCaseProvider;
  }

  @Override
  public SecurityAlertsManager get() {
    // Each call asks all three providers again and constructs a new manager, with the arguments in
    // constructor order.
    return newInstance(databaseProvider.get(), observeInstalledAppsProvider.get(), scanTrackersUseCaseProvider.get());
  }

  public static SecurityAlertsManager_Factory create(Provider<AppDatabase> databaseProvider,
      Provider<ObserveInstalledAppsUseCase> observeInstalledAppsProvider,
      Provider<ScanTrackersUseCase> scanTrackersUseCaseProvider) {
    // Unlike the shared ProxyPacService factory, this returns a new factory on every call because
    // it holds the given providers.
    return new SecurityAlertsManager_Factory(databaseProvider, observeInstalledAppsProvider, scanTrackersUseCaseProvider);
  }

  /**
   * Lets callers build the manager from ready values without going through providers.
   */
  public static SecurityAlertsManager newInstance(AppDatabase database,
      ObserveInstalledAppsUseCase observeInstalledApps, ScanTrackersUseCase scanTrackersUseCase) {
    return new SecurityAlertsManager(database, observeInstalledApps, scanTrackersUseCase);
  }
}
