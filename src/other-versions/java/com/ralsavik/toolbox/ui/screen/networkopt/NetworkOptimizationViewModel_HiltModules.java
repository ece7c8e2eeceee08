/*
 * Declares Dagger modules that register NetworkOptimizationViewModel under its fully qualified
 * name. KeyModule adds that name to a set of strings, and BindsModule maps the same name to the
 * view model in a ViewModel map.
 */
package com.ralsavik.toolbox.ui.screen.networkopt;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class NetworkOptimizationViewModel_HiltModules {
  private NetworkOptimizationViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.ralsavik.toolbox.ui.screen.networkopt.NetworkOptimizationViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This key repeats KeyModule's string exactly, so the two must be edited together.
     */
    @Binds
    @IntoMap
    @StringKey("com.ralsavik.toolbox.ui.screen.networkopt.NetworkOptimizationViewModel")
    public abstract ViewModel binds(NetworkOptimizationViewModel vm);
  }
}
