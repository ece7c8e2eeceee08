/*
 * Creates AppsViewModel objects from five providers: three use cases, user preferences and a
 * Context. The constructor and create() only store the providers, and nothing is resolved until
 * get(). get() pulls one value from each provider and passes them to newInstance, the only place
 * in this class that calls the ViewModel constructor. Callers that already hold the dependencies
 * can call newInstance directly and skip the providers.
 */
package com.ralsavik.toolbox.ui.screen.apps;

import android.content.Context;

import com.ralsavik.toolbox.data.preferences.UserPreferences;
import com.ralsavik.toolbox.domain.usecase.ExportAppUseCase;
import com.ralsavik.toolbox.domain.usecase.ObserveInstalledAppsUseCase;
import com.ralsavik.toolbox.domain.usecase.UninstallAppsUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppsViewModel_Factory implements Factory<AppsViewModel> {
  private final Provider<ObserveInstalledAppsUseCase> observeInstalledAppsProvider;

  private final Provider<UninstallAppsUseCase> uninstallAppsUseCaseProvider;

  private final Provider<ExportAppUseCase> exportAppUseCaseProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<Context> contextProvider;

  /**
   * Only stores the providers, without calling them and without null checks, so dependencies are
   * fetched later, once per get() call.
   */
  public AppsViewModel_Factory(Provider<ObserveInstalledAppsUseCase> observeInstalledAppsProvider,
      Provider<UninstallAppsUseCase> uninstallAppsUseCaseProvider,
      Provider<ExportAppUseCase> exportAppUseCaseProvider,
      Provider<UserPreferences> userPreferencesProvider, Provider<Context> contextProvider) {
    this.observeInstalledAppsProvider = observeInstalledAppsProvider;
    this.uninstallAppsUseCaseProvider = uninstallAppsUseCaseProvider;
    this.exportAppUseCaseProvider = exportAppUseCaseProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppsViewModel get() {
    // Calls the providers in newInstance's parameter order, so every get() yields a new
    // AppsViewModel built from freshly resolved dependencies.
    return newInstance(observeInstalledAppsProvider.get(), uninstallAppsUseCaseProvider.get(), exportAppUseCaseProvider.get(), userPreferencesProvider.get(), contextProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the same five providers in the same order.
   */
  public static AppsViewModel_Factory create(
      Provider<ObserveInstalledAppsUseCase> observeInstalledAppsProvider,
      Provider<UninstallAppsUseCase> uninstallAppsUseCaseProvider,
      Provider<ExportAppUseCase> exportAppUseCaseProvider,
      Provider<UserPreferences> userPreferencesProvider, Provider<Context> contextProvider) {
    return new AppsViewModel_Factory(observeInstalledAppsProvider, uninstallAppsUseCaseProvider, exportAppUseCaseProvider, userPreferencesProvider, contextProvider);
  }

  public static AppsViewModel newInstance(
      ObserveInstalledAppsUseCase observeInstalledApps,
      UninstallAppsUseCase uninstallAppsUseCase, ExportAppUseCase exportAppUseCase,
      UserPreferences userPreferences, Context context) {
    return new AppsViewModel(observeInstalledApps, uninstallAppsUseCase, exportAppUseCase, userPreferences, context);
  }
}
