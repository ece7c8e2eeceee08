/*
 * Hands KeyModule's class-name string to Dagger as a Factory. One shared factory instance is
 * reused, and each get call reads the name through provide.
 */
package com.ralsavik.toolbox.ui.screen.networkopt;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkOptimizationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static NetworkOptimizationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if the module method returns null, rather than passing the
    // null on.
    return Preconditions.checkNotNullFromProvides(NetworkOptimizationViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final NetworkOptimizationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NetworkOptimizationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
