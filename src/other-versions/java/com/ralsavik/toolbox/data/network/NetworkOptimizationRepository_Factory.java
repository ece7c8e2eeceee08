/*
 * Creates NetworkOptimizationRepository objects for Dagger from two providers, one for an Android
 * Context and one for a ProxyPacService. create stores both providers in a new factory. get pulls
 * one value from each provider and hands both to newInstance, which runs the repository's
 * constructor.
 */
package com.ralsavik.toolbox.data.network;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkOptimizationRepository_Factory implements Factory<NetworkOptimizationRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<ProxyPacService> proxyPacServiceProvider;

  public NetworkOptimizationRepository_Factory(Provider<Context> contextProvider,
      Provider<ProxyPacService> proxyPacServiceProvider) {
    this.contextProvider = contextProvider;
    this.proxyPacServiceProvider = proxyPacServiceProvider;
  }

  @Override
  public NetworkOptimizationRepository get() {
    // Each call asks both providers again and builds a new repository, passing the Context first
    // to match the constructor.
    return newInstance(contextProvider.get(), proxyPacServiceProvider.get());
  }

  public static NetworkOptimizationRepository_Factory create(Provider<Context> contextProvider,
      Provider<ProxyPacService> proxyPacServiceProvider) {
    return new NetworkOptimizationRepository_Factory(contextProvider, proxyPacServiceProvider);
  }

  public static NetworkOptimizationRepository newInstance(Context context,
      ProxyPacService proxyPacService) {
    return new NetworkOptimizationRepository(context, proxyPacService);
  }
}
