package com.ralsavik.toolbox.ui.screen.security;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SecurityCenterViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static SecurityCenterViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws NullPointerException if KeyModule.provide() returns null, since @Provides results
    // must be non-null by default.
    return Preconditions.checkNotNullFromProvides(SecurityCenterViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Created lazily on first create() and shared afterwards, which is thread-safe through class
   * initialization.
   */
  private static final class InstanceHolder {
    private static final SecurityCenterViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SecurityCenterViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
