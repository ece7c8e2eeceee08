package com.ralsavik.toolbox.ui.screen.installer;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class InstallerViewModel_HiltModules {
  private InstallerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This map key must stay identical to the string KeyModule.provide returns. Both are the fully
     * qualified class name.
     */
    @Binds
    @IntoMap
    @StringKey("com.ralsavik.toolbox.ui.screen.installer.InstallerViewModel")
    public abstract ViewModel binds(InstallerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds the view model's name to a set, which keeps it apart from the map binding above.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "com.ralsavik.toolbox.ui.screen.installer.InstallerViewModel";
    }
  }
}
