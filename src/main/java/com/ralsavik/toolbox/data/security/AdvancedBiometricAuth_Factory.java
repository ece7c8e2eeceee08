/*
 * Builds AdvancedBiometricAuth objects for Dagger from a Context provider. create keeps the
 * provider, and each get resolves the context and constructs a new instance through newInstance.
 */
package com.ralsavik.toolbox.data.security;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class AdvancedBiometricAuth_Factory implements Factory<AdvancedBiometricAuth> {
  private final Provider<Context> contextProvider;

  public AdvancedBiometricAuth_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AdvancedBiometricAuth get() {
    return newInstance(contextProvider.get());
  }

  public static AdvancedBiometricAuth_Factory create(Provider<Context> contextProvider) {
    return new AdvancedBiometricAuth_Factory(contextProvider);
  }

  // Static entry point that skips the provider, for callers that already have a Context.
  public static AdvancedBiometricAuth newInstance(Context context) {
    return new AdvancedBiometricAuth(context);
  }
}
