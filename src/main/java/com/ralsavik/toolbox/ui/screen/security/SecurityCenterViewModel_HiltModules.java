package com.ralsavik.toolbox.ui.screen.security;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class SecurityCenterViewModel_HiltModules {
  private SecurityCenterViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The key here and the string from KeyModule.provide() must match exactly, character for
     * character. Renaming or moving the class means updating both.
     */
    @Binds
    @IntoMap
    @StringKey("com.ralsavik.toolbox.ui.screen.security.SecurityCenterViewModel")
    public abstract ViewModel binds(SecurityCenterViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.ralsavik.toolbox.ui.screen.security.SecurityCenterViewModel";
    }
  }
}
