package com.ralsavik.toolbox.ui.screen.trackers;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class TrackerDetailsViewModel_HiltModules {
  private TrackerDetailsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Registers this view model in the ViewModel map under its class name. The string must stay
     * identical to the one KeyModule returns.
     */
    @Binds
    @IntoMap
    @StringKey("com.ralsavik.toolbox.ui.screen.trackers.TrackerDetailsViewModel")
    public abstract ViewModel binds(TrackerDetailsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.ralsavik.toolbox.ui.screen.trackers.TrackerDetailsViewModel";
    }
  }
}
