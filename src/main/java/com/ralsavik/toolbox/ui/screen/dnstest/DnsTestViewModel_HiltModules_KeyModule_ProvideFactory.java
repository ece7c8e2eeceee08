package com.ralsavik.toolbox.ui.screen.dnstest;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DnsTestViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static DnsTestViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns one shared, stateless instance. The holder class creates it on the first call to
    // create().
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws if provide() returns null, so null is never added to the set.
    return Preconditions.checkNotNullFromProvides(DnsTestViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final DnsTestViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DnsTestViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
