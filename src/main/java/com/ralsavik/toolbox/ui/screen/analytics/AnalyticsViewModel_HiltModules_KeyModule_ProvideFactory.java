package com.ralsavik.toolbox.ui.screen.analytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AnalyticsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static AnalyticsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // A null return from KeyModule.provide() throws NullPointerException here instead of entering
    // the key set.
    return Preconditions.checkNotNullFromProvides(AnalyticsViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Lazy holder: the one shared instance is built on the first create() call, and class
   * initialization makes that thread-safe.
   */
  private static final class InstanceHolder {
    private static final AnalyticsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AnalyticsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
