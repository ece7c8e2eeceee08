/*
 * Supplies StorageInsightsAnalyzer objects for Dagger using one shared factory that is created on
 * first use. Since the analyzer takes no dependencies, get just calls newInstance.
 */
package com.ralsavik.toolbox.data.storage;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class StorageInsightsAnalyzer_Factory implements Factory<StorageInsightsAnalyzer> {
  @Override
  public StorageInsightsAnalyzer get() {
    // Each call yields a separate analyzer, even though the factory itself is shared.
    return newInstance();
  }

  public static StorageInsightsAnalyzer_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StorageInsightsAnalyzer newInstance() {
    return new StorageInsightsAnalyzer();
  }

  private static final class InstanceHolder {
    private static final StorageInsightsAnalyzer_Factory INSTANCE = new StorageInsightsAnalyzer_Factory();
  }
}
