/*
 * Fills a VpnPermissionActivity's repository field under Dagger's MembersInjector contract. The
 * constructor or create stores a NetworkOptimizationRepository provider; injectMembers fetches one
 * instance from it and hands it to the static injectRepository, which assigns the field.
 */
package com.ralsavik.toolbox.ui.vpn;

import com.ralsavik.toolbox.data.network.NetworkOptimizationRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VpnPermissionActivity_MembersInjector implements MembersInjector<VpnPermissionActivity> {
  private final Provider<NetworkOptimizationRepository> repositoryProvider;

  public VpnPermissionActivity_MembersInjector(
      Provider<NetworkOptimizationRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<VpnPermissionActivity> create(
      Provider<NetworkOptimizationRepository> repositoryProvider) {
    return new VpnPermissionActivity_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(VpnPermissionActivity instance) {
    // get() runs on each call, so whether activities share one repository depends on how the
    // provider is scoped.
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(VpnPermissionActivity instance,
      NetworkOptimizationRepository repository) {
    instance.repository = repository;
  }
}
