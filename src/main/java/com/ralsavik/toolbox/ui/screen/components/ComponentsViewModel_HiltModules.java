package com.ralsavik.toolbox.ui.screen.components;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ComponentsViewModel_HiltModules {
  private ComponentsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The map key has to be ComponentsViewModel's fully qualified class name and equal KeyModule's
     * string; if they differ, the ViewModel cannot be found by key.
     */
    @Binds
    @IntoMap
    @StringKey("com.ralsavik.toolbox.ui.screen.components.ComponentsViewModel")
    public abstract ViewModel binds(ComponentsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.ralsavik.toolbox.ui.screen.components.ComponentsViewModel";
    }
  }
}
