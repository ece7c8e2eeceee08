/*
 * Creates NetworkLogRepository objects for Dagger from a provider of the Android Context. create
 * wraps that provider in a new factory. Each get fetches a Context and passes it to newInstance,
 * which constructs a new repository.
 */
package com.ralsavik.toolbox.data.network;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkLogRepository_Factory implements Factory<NetworkLogRepository> {
  private final Provider<Context> contextProvider;

  public NetworkLogRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NetworkLogRepository get() {
    return newInstance(contextProvider.get());
  }

  public static NetworkLogRepository_Factory create(Provider<Context> contextProvider) {
    return new NetworkLogRepository_Factory(contextProvider);
  }

  public static NetworkLogRepository newInstance(Context context) {
    return new NetworkLogRepository(context);
  }
}
