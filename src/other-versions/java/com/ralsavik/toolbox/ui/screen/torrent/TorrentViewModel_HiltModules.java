/*
 * Declares Dagger modules that register TorrentViewModel under its fully qualified name. KeyModule
 * adds the name to a set of strings, and BindsModule maps the same name to the view model in a
 * ViewModel map.
 */
package com.ralsavik.toolbox.ui.screen.torrent;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class TorrentViewModel_HiltModules {
  private TorrentViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.ralsavik.toolbox.ui.screen.torrent.TorrentViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Keep this key identical to KeyModule's string.
     */
    @Binds
    @IntoMap
    @StringKey("com.ralsavik.toolbox.ui.screen.torrent.TorrentViewModel")
    public abstract ViewModel binds(TorrentViewModel vm);
  }
}
