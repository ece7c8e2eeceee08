/*
 * Builds ResidualFileScanner objects for Dagger from a Context provider. The context is resolved
 * only when get is called, and a new scanner is then constructed through newInstance.
 */
package com.ralsavik.toolbox.data.storage;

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
public final class ResidualFileScanner_Factory implements Factory<ResidualFileScanner> {
  private final Provider<Context> contextProvider;

  public ResidualFileScanner_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ResidualFileScanner get() {
    return newInstance(contextProvider.get());
  }

  public static ResidualFileScanner_Factory create(Provider<Context> contextProvider) {
    return new ResidualFileScanner_Factory(contextProvider);
  }

  // Can be called without the provider when a Context is already at hand. It does no caching, so
  // each call constructs a new scanner.
  public static ResidualFileScanner newInstance(Context context) {
    return new ResidualFileScanner(context);
  }
}
