/*
 * Builds ProViewModel objects for Dagger from a ProRepository provider. create wraps the provider
 * in a new factory, and each get fetches a repository and hands it to newInstance, which calls the
 * constructor.
 */
package com.ralsavik.toolbox.ui.screen.pro;

import com.ralsavik.toolbox.data.billing.ProRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProViewModel_Factory implements Factory<ProViewModel> {
  /**
   * This provider is queried on every get call, not when the factory is made.
   */
  private final Provider<ProRepository> proRepositoryProvider;

  public ProViewModel_Factory(Provider<ProRepository> proRepositoryProvider) {
    this.proRepositoryProvider = proRepositoryProvider;
  }

  @Override
  public ProViewModel get() {
    return newInstance(proRepositoryProvider.get());
  }

  public static ProViewModel_Factory create(Provider<ProRepository> proRepositoryProvider) {
    return new ProViewModel_Factory(proRepositoryProvider);
  }

  public static ProViewModel newInstance(ProRepository proRepository) {
    return new ProViewModel(proRepository);
  }
}
