/*
 * Declares Dagger modules that register ProViewModel under its fully qualified name. KeyModule
 * adds the name to a set of strings, and BindsModule maps that name to the view model in a
 * ViewModel map.
 */
package com.ralsavik.toolbox.ui.screen.pro;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ProViewModel_HiltModules {
  private ProViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.ralsavik.toolbox.ui.screen.pro.ProViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This key must stay identical to the string that KeyModule returns.
     */
    @Binds
    @IntoMap
    @StringKey("com.ralsavik.toolbox.ui.screen.pro.ProViewModel")
    public abstract ViewModel binds(ProViewModel vm);
  }
}
