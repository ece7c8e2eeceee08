/*
 * Builds AnalyticsViewModel instances for dependency injection: the two providers are stored at
 * construction and resolved only when get() runs, then handed to newInstance, which calls the
 * ViewModel constructor.
 */
package com.ralsavik.toolbox.ui.screen.analytics;

import android.content.Context;

import com.ralsavik.toolbox.domain.repository.InstalledAppsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AnalyticsViewModel_Factory implements Factory<AnalyticsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<InstalledAppsRepository> appsRepositoryProvider;

  public AnalyticsViewModel_Factory(Provider<Context> contextProvider,
      Provider<InstalledAppsRepository> appsRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.appsRepositoryProvider = appsRepositoryProvider;
  }

  @Override
  public AnalyticsViewModel get() {
    // Each call resolves both providers afresh and builds a new ViewModel, because the factory
    // caches nothing; arguments go in context-then-repository order to match newInstance.
    return newInstance(contextProvider.get(), appsRepositoryProvider.get());
  }

  public static AnalyticsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<InstalledAppsRepository> appsRepositoryProvider) {
    return new AnalyticsViewModel_Factory(contextProvider, appsRepositoryProvider);
  }

  public static AnalyticsViewModel newInstance(Context context,
      InstalledAppsRepository appsRepository) {
    return new AnalyticsViewModel(context, appsRepository);
  }
}
