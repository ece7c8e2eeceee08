package com.ralsavik.toolbox.ui.screen.manifest;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ManifestViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ManifestViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Every caller gets the same stateless instance.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws NullPointerException if KeyModule.provide() returns null, because @Provides methods
    // may not return null unless marked nullable.
    return Preconditions.checkNotNullFromProvides(ManifestViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final ManifestViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ManifestViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
