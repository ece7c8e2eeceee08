/*
 * Creates TorrentRepository objects for Dagger from a provider of the Android Context. create
 * wraps the provider in a new factory. Each get fetches a Context and hands it to newInstance,
 * which constructs a fresh repository.
 */
package com.ralsavik.toolbox.data.torrent;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TorrentRepository_Factory implements Factory<TorrentRepository> {
  private final Provider<Context> contextProvider;

  public TorrentRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TorrentRepository get() {
    return newInstance(contextProvider.get());
  }

  public static TorrentRepository_Factory create(Provider<Context> contextProvider) {
    return new TorrentRepository_Factory(contextProvider);
  }

  public static TorrentRepository newInstance(Context context) {
    return new TorrentRepository(context);
  }
}
