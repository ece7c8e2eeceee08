/*
 * Builds NetworkOptimizationViewModel objects for Dagger from four dependencies, each held as a
 * Provider. create stores the providers in a new factory. Every get call asks each provider for a
 * value and passes the four values to newInstance, which calls the view model constructor. Because
 * newInstance is static, code that already holds the dependencies can build the view model without
 * a factory.
 */
package com.ralsavik.toolbox.ui.screen.networkopt;

import android.content.Context;

import com.ralsavik.toolbox.data.billing.ProRepository;
import com.ralsavik.toolbox.data.network.NetworkOptimizationRepository;
import com.ralsavik.toolbox.domain.repository.InstalledAppsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkOptimizationViewModel_Factory implements Factory<NetworkOptimizationViewModel> {
  /**
   * Providers are stored instead of values, so each get requests its dependencies again. Whether
   * that yields a shared or a new object is up to each provider.
   */
  private final Provider<Context> contextProvider;

  private final Provider<NetworkOptimizationRepository> repositoryProvider;

  private final Provider<InstalledAppsRepository> appsRepositoryProvider;

  private final Provider<ProRepository> proRepositoryProvider;

  public NetworkOptimizationViewModel_Factory(Provider<Context> contextProvider,
      Provider<NetworkOptimizationRepository> repositoryProvider,
      Provider<InstalledAppsRepository> appsRepositoryProvider,
      Provider<ProRepository> proRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.appsRepositoryProvider = appsRepositoryProvider;
    this.proRepositoryProvider = proRepositoryProvider;
  }

  @Override
  public NetworkOptimizationViewModel get() {
    // Java evaluates arguments left to right, so context is fetched first and proRepository last.
    return newInstance(contextProvider.get(), repositoryProvider.get(), appsRepositoryProvider.get(), proRepositoryProvider.get());
  }

  public static NetworkOptimizationViewModel_Factory create(
      Provider<Context> contextProvider, Provider<NetworkOptimizationRepository> repositoryProvider,
      Provider<InstalledAppsRepository> appsRepositoryProvider,
      Provider<ProRepository> proRepositoryProvider) {
    return new NetworkOptimizationViewModel_Factory(contextProvider, repositoryProvider, appsRepositoryProvider, proRepositoryProvider);
  }

  public static NetworkOptimizationViewModel newInstance(Context context,
      NetworkOptimizationRepository repository, InstalledAppsRepository appsRepository,
      ProRepository proRepository) {
    return new NetworkOptimizationViewModel(context, repository, appsRepository, proRepository);
  }
}
