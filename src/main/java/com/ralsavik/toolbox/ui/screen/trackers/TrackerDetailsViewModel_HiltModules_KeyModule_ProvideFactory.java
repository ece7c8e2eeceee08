package com.ralsavik.toolbox.ui.screen.trackers;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TrackerDetailsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static TrackerDetailsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws NullPointerException if the key method yields null, since @Provides results must be
    // non-null.
    return Preconditions.checkNotNullFromProvides(TrackerDetailsViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Lazy, thread-safe singleton through class initialization. It is built on the first create()
   * call only.
   */
  private static final class InstanceHolder {
    private static final TrackerDetailsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TrackerDetailsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
