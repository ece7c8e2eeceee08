package com.ralsavik.toolbox.ui.screen.components;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ComponentsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ComponentsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // If KeyModule.provide() returns null, this throws NullPointerException instead of passing
    // null on.
    return Preconditions.checkNotNullFromProvides(ComponentsViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The shared instance is created lazily on the first create() call, and class initialization
   * keeps that thread-safe.
   */
  private static final class InstanceHolder {
    private static final ComponentsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ComponentsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
