/*
 * Fills the repository field of an existing ProxyPacVpnTileService with a
 * NetworkOptimizationRepository. injectMembers fetches one repository from the stored provider and
 * passes it to the static injectRepository for the assignment.
 */
package com.ralsavik.toolbox.data.network;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProxyPacVpnTileService_MembersInjector implements MembersInjector<ProxyPacVpnTileService> {
  private final Provider<NetworkOptimizationRepository> repositoryProvider;

  public ProxyPacVpnTileService_MembersInjector(
      Provider<NetworkOptimizationRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<ProxyPacVpnTileService> create(
      Provider<NetworkOptimizationRepository> repositoryProvider) {
    return new ProxyPacVpnTileService_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(ProxyPacVpnTileService instance) {
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(ProxyPacVpnTileService instance,
      NetworkOptimizationRepository repository) {
    // Plain field assignment, so the field must stay visible to this package, and calling it again
    // replaces the earlier repository.
    instance.repository = repository;
  }
}
