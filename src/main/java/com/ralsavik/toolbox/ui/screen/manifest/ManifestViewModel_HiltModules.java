package com.ralsavik.toolbox.ui.screen.manifest;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ManifestViewModel_HiltModules {
  private ManifestViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This map key must be the same string that KeyModule.provide() returns. Otherwise the
     * ViewModel is bound under a key that the key set does not list.
     */
    @Binds
    @IntoMap
    @StringKey("com.ralsavik.toolbox.ui.screen.manifest.ManifestViewModel")
    public abstract ViewModel binds(ManifestViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.ralsavik.toolbox.ui.screen.manifest.ManifestViewModel";
    }
  }
}
