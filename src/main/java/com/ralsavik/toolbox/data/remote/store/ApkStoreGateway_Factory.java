/*
 * Supplies ApkStoreGateway objects to Dagger through a single shared factory object. The gateway
 * takes no dependencies, so get simply hands off to newInstance.
 */
package com.ralsavik.toolbox.data.remote.store;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ApkStoreGateway_Factory implements Factory<ApkStoreGateway> {
  @Override
  public ApkStoreGateway get() {
    return newInstance();
  }

  public static ApkStoreGateway_Factory create() {
    // Every call returns the same factory held by InstanceHolder, which is created when
    // InstanceHolder is first touched.
    return InstanceHolder.INSTANCE;
  }

  public static ApkStoreGateway newInstance() {
    return new ApkStoreGateway();
  }

  private static final class InstanceHolder {
    private static final ApkStoreGateway_Factory INSTANCE = new ApkStoreGateway_Factory();
  }
}
