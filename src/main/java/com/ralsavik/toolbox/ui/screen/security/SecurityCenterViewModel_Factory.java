/*
 * Factory for a view model with no dependencies; create hands back one shared factory, while get
 * builds a new view model each time.
 */
package com.ralsavik.toolbox.ui.screen.security;

import dagger.internal.Factory;

public final class SecurityCenterViewModel_Factory implements Factory<SecurityCenterViewModel> {
  @Override
  public SecurityCenterViewModel get() {
    return newInstance();
  }

  public static SecurityCenterViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SecurityCenterViewModel newInstance() {
    return new SecurityCenterViewModel();
  }

  /**
   * Nested holder defers building the shared factory until create first touches INSTANCE.
   */
  private static final class InstanceHolder {
    private static final SecurityCenterViewModel_Factory INSTANCE = new SecurityCenterViewModel_Factory();
  }
}
