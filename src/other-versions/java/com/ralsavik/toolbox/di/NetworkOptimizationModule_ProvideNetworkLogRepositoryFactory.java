/*
 * Supplies NetworkLogRepository for Dagger through the provideNetworkLogRepository method on
 * NetworkOptimizationModule's shared INSTANCE, so the module decides how the repository is built.
 * create stores a Context provider in a new factory. Each get fetches a Context and forwards it to
 * the static helper.
 */
package com.ralsavik.toolbox.di;

import android.content.Context;

import com.ralsavik.toolbox.data.network.NetworkLogRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkOptimizationModule_ProvideNetworkLogRepositoryFactory implements Factory<NetworkLogRepository> {
  private final Provider<Context> contextProvider;

  public NetworkOptimizationModule_ProvideNetworkLogRepositoryFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NetworkLogRepository get() {
    return provideNetworkLogRepository(contextProvider.get());
  }

  public static NetworkOptimizationModule_ProvideNetworkLogRepositoryFactory create(
      Provider<Context> contextProvider) {
    return new NetworkOptimizationModule_ProvideNetworkLogRepositoryFactory(contextProvider);
  }

  public static NetworkLogRepository provideNetworkLogRepository(Context context) {
    // A null result from the module method causes checkNotNullFromProvides to throw rather than
    // being injected.
    return Preconditions.checkNotNullFromProvides(NetworkOptimizationModule.INSTANCE.provideNetworkLogRepository(context));
  }
}
