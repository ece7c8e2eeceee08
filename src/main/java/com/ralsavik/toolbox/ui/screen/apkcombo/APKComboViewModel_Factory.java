/*
 * Supplies new APKComboViewModel objects to Dagger. The view model takes no dependencies, so one
 * shared factory instance is reused and each get call builds a fresh view model.
 */
package com.ralsavik.toolbox.ui.screen.apkcombo;

import dagger.internal.Factory;

public final class APKComboViewModel_Factory implements Factory<APKComboViewModel> {
  @Override
  public APKComboViewModel get() {
    return newInstance();
  }

  public static APKComboViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static APKComboViewModel newInstance() {
    return new APKComboViewModel();
  }

  /**
   * The JVM initializes this holder class only when create first reads INSTANCE, so the shared
   * factory is built lazily and only once.
   */
  private static final class InstanceHolder {
    private static final APKComboViewModel_Factory INSTANCE = new APKComboViewModel_Factory();
  }
}
