package com.ralsavik.toolbox.ui.screen.apps;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class AppsViewModel_HiltModules {
  private AppsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The key must be AppsViewModel's fully qualified name and match the string
     * KeyModule.provide() adds to the set. If the two differ, lookup fails.
     */
    @Binds
    @IntoMap
    @StringKey("com.ralsavik.toolbox.ui.screen.apps.AppsViewModel")
    public abstract ViewModel binds(AppsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.ralsavik.toolbox.ui.screen.apps.AppsViewModel";
    }
  }
}
