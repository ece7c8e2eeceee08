package com.ralsavik.toolbox.ui.screen.apkcombo;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class APKComboViewModel_HiltModules {
  private APKComboViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * This string must match the StringKey on binds below; the key set and the ViewModel map are
     * looked up by the same class name.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "com.ralsavik.toolbox.ui.screen.apkcombo.APKComboViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.ralsavik.toolbox.ui.screen.apkcombo.APKComboViewModel")
    public abstract ViewModel binds(APKComboViewModel vm);
  }
}
