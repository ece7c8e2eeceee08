/*
 * Supplies NetworkOptimizationRepository for Dagger through provideNetworkOptimizationRepository
 * on NetworkOptimizationModule's shared INSTANCE, so the module controls construction. The factory
 * holds two providers, one for an Android Context and one for a ProxyPacService. Each get pulls
 * one value from each provider and forwards both to the static helper, which checks the result
 * before returning it.
 */
package com.ralsavik.toolbox.di;

import android.content.Context;

import com.ralsavik.toolbox.data.network.NetworkOptimizationRepository;
import com.ralsavik.toolbox.data.network.ProxyPacService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkOptimizationModule_ProvideNetworkOptimizationRepositoryFactory implements Factory<NetworkOptimizationRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<ProxyPacService> proxyPacServiceProvider;

  public NetworkOptimizationModule_ProvideNetworkOptimizationRepositoryFactory(
      Provider<Context> contextProvider, Provider<ProxyPacService> proxyPacServiceProvider) {
    this.contextProvider = contextProvider;
    this.proxyPacServiceProvider = proxyPacServiceProvider;
  }

  @Override
  public NetworkOptimizationRepository get() {
    // Both providers are asked again on every call, and their values are passed with the Context
    // first to match the module method's parameters.
    return provideNetworkOptimizationRepository(contextProvider.get(), proxyPacServiceProvider.get());
  }

  public static NetworkOptimizationModule_ProvideNetworkOptimizationRepositoryFactory create(
      Provider<Context> contextProvider, Provider<ProxyPacService> proxyPacServiceProvider) {
    return new NetworkOptimizationModule_ProvideNetworkOptimizationRepositoryFactory(contextProvider, proxyPacServiceProvider);
  }

  public static NetworkOptimizationRepository provideNetworkOptimizationRepository(Context context,
      ProxyPacService proxyPacService) {
    // checkNotNullFromProvides throws if the module returns null, so dependents never receive a
    // null repository from this binding.
    return Preconditions.checkNotNullFromProvides(NetworkOptimizationModule.INSTANCE.provideNetworkOptimizationRepository(context, proxyPacService));
  }
}
