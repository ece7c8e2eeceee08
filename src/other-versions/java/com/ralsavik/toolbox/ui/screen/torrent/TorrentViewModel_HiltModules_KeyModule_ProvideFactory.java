/*
 * Supplies TorrentViewModel's class-name string from KeyModule to Dagger. One lazily created
 * factory instance is shared, and its get delegates to provide.
 */
package com.ralsavik.toolbox.ui.screen.torrent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TorrentViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static TorrentViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if the module method returns null.
    return Preconditions.checkNotNullFromProvides(TorrentViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final TorrentViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TorrentViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
