/*
 * Builds TorrentViewModel objects for Dagger from three dependencies, each held as a Provider.
 * create wraps the providers in a new factory. Each get asks every provider for a value and passes
 * the context, the torrent repository and the pro repository, in that order, to newInstance, which
 * calls the constructor.
 */
package com.ralsavik.toolbox.ui.screen.torrent;

import android.content.Context;

import com.ralsavik.toolbox.data.billing.ProRepository;
import com.ralsavik.toolbox.data.torrent.TorrentRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TorrentViewModel_Factory implements Factory<TorrentViewModel> {
  /**
   * Providers are stored instead of values, so dependencies are requested at each get call.
   */
  private final Provider<Context> contextProvider;

  private final Provider<TorrentRepository> torrentRepositoryProvider;

  private final Provider<ProRepository> proRepositoryProvider;

  public TorrentViewModel_Factory(Provider<Context> contextProvider,
      Provider<TorrentRepository> torrentRepositoryProvider,
      Provider<ProRepository> proRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.torrentRepositoryProvider = torrentRepositoryProvider;
    this.proRepositoryProvider = proRepositoryProvider;
  }

  @Override
  public TorrentViewModel get() {
    return newInstance(contextProvider.get(), torrentRepositoryProvider.get(), proRepositoryProvider.get());
  }

  public static TorrentViewModel_Factory create(Provider<Context> contextProvider,
      Provider<TorrentRepository> torrentRepositoryProvider,
      Provider<ProRepository> proRepositoryProvider) {
    return new TorrentViewModel_Factory(contextProvider, torrentRepositoryProvider, proRepositoryProvider);
  }

  /**
   * Being static, this can build the view model from dependencies the caller already holds,
   * without a factory object.
   */
  public static TorrentViewModel newInstance(Context context, TorrentRepository torrentRepository,
      ProRepository proRepository) {
    return new TorrentViewModel(context, torrentRepository, proRepository);
  }
}
