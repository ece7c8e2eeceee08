package com.ralsavik.toolbox.ui.screen.notifications;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OperationsLogViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static OperationsLogViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Fails fast with NullPointerException if the key method returns null, because the set binding
    // cannot hold null.
    return Preconditions.checkNotNullFromProvides(OperationsLogViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder idiom creates the singleton on the first create() call. JVM class initialization
   * makes that thread-safe.
   */
  private static final class InstanceHolder {
    private static final OperationsLogViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OperationsLogViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
