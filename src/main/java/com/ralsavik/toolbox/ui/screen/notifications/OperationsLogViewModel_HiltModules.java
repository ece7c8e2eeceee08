package com.ralsavik.toolbox.ui.screen.notifications;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class OperationsLogViewModel_HiltModules {
  private OperationsLogViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The view model is registered in the ViewModel map under its fully qualified class name.
     * KeyModule must return exactly this string for the two registrations to line up.
     */
    @Binds
    @IntoMap
    @StringKey("com.ralsavik.toolbox.ui.screen.notifications.OperationsLogViewModel")
    public abstract ViewModel binds(OperationsLogViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.ralsavik.toolbox.ui.screen.notifications.OperationsLogViewModel";
    }
  }
}
