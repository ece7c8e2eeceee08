/*
 * Fills the installPermissionTracker field of a MainActivity that already exists, through Dagger's
 * MembersInjector interface; injectMembers asks the stored Provider for a value and passes it to
 * the static setter.
 */
package com.ralsavik.toolbox;

import com.ralsavik.toolbox.util.InstallPermissionTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<InstallPermissionTracker> installPermissionTrackerProvider;

  public MainActivity_MembersInjector(
      Provider<InstallPermissionTracker> installPermissionTrackerProvider) {
    this.installPermissionTrackerProvider = installPermissionTrackerProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<InstallPermissionTracker> installPermissionTrackerProvider) {
    return new MainActivity_MembersInjector(installPermissionTrackerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Provider.get runs on every injection, so whether instances share one tracker depends on the
    // binding's scope, not on this class.
    injectInstallPermissionTracker(instance, installPermissionTrackerProvider.get());
  }

  public static void injectInstallPermissionTracker(MainActivity instance,
      InstallPermissionTracker installPermissionTracker) {
    instance.installPermissionTracker = installPermissionTracker;
  }
}
