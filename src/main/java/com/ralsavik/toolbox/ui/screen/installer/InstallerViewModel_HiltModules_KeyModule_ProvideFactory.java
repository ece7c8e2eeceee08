package com.ralsavik.toolbox.ui.screen.installer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InstallerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static InstallerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns one shared, stateless instance. The holder class creates it on the first call to
    // create().
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws if provide() returns null, so null is never added to the set.
    return Preconditions.checkNotNullFromProvides(InstallerViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final InstallerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new InstallerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
