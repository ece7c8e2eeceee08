/*
 * Supplies TorrentRepository for Dagger by calling provideTorrentRepository on TorrentModule's
 * shared INSTANCE, so the module decides how the repository is built. create stores a Context
 * provider in a new factory. Each get fetches a Context and forwards it to the static helper.
 */
package com.ralsavik.toolbox.di;

import android.content.Context;

import com.ralsavik.toolbox.data.torrent.TorrentRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TorrentModule_ProvideTorrentRepositoryFactory implements Factory<TorrentRepository> {
  private final Provider<Context> contextProvider;

  public TorrentModule_ProvideTorrentRepositoryFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TorrentRepository get() {
    return provideTorrentRepository(contextProvider.get());
  }

  public static TorrentModule_ProvideTorrentRepositoryFactory create(
      Provider<Context> contextProvider) {
    return new TorrentModule_ProvideTorrentRepositoryFactory(contextProvider);
  }

  public static TorrentRepository provideTorrentRepository(Context context) {
    // If the module method returns null, checkNotNullFromProvides throws instead of passing null
    // on.
    return Preconditions.checkNotNullFromProvides(TorrentModule.INSTANCE.provideTorrentRepository(context));
  }
}
