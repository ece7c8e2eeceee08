/*
 * Supplies ApkTrackerScanner objects for Dagger. The scanner needs no dependencies, so one shared
 * factory serves all requests while get builds a new scanner each time.
 */
package com.ralsavik.toolbox.data.security;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ApkTrackerScanner_Factory implements Factory<ApkTrackerScanner> {
  @Override
  public ApkTrackerScanner get() {
    return newInstance();
  }

  public static ApkTrackerScanner_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ApkTrackerScanner newInstance() {
    return new ApkTrackerScanner();
  }

  private static final class InstanceHolder {
    /**
     * The holder delays creating the factory until create first runs, and Java class
     * initialization makes that happen once.
     */
    private static final ApkTrackerScanner_Factory INSTANCE = new ApkTrackerScanner_Factory();
  }
}
