/*
 * Fills the networkLogRepository field of an existing ProxyPacVpnService rather than passing the
 * repository to a constructor. injectMembers takes one repository from the stored provider. It
 * then hands that repository to the static injectNetworkLogRepository, which does the assignment.
 */
package com.ralsavik.toolbox.data.network;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProxyPacVpnService_MembersInjector implements MembersInjector<ProxyPacVpnService> {
  private final Provider<NetworkLogRepository> networkLogRepositoryProvider;

  public ProxyPacVpnService_MembersInjector(
      Provider<NetworkLogRepository> networkLogRepositoryProvider) {
    this.networkLogRepositoryProvider = networkLogRepositoryProvider;
  }

  public static MembersInjector<ProxyPacVpnService> create(
      Provider<NetworkLogRepository> networkLogRepositoryProvider) {
    return new ProxyPacVpnService_MembersInjector(networkLogRepositoryProvider);
  }

  @Override
  public void injectMembers(ProxyPacVpnService instance) {
    injectNetworkLogRepository(instance, networkLogRepositoryProvider.get());
  }

  public static void injectNetworkLogRepository(ProxyPacVpnService instance,
      NetworkLogRepository networkLogRepository) {
    // The field is written directly, so it must stay visible to this package, and any earlier
    // value is overwritten.
    instance.networkLogRepository = networkLogRepository;
  }
}
