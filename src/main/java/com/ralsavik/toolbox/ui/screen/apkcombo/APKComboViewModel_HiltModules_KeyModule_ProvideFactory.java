package com.ralsavik.toolbox.ui.screen.apkcombo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class APKComboViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static APKComboViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Fails with an exception if provide() returns null, since a null key may not enter the set.
    return Preconditions.checkNotNullFromProvides(APKComboViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final APKComboViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new APKComboViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
