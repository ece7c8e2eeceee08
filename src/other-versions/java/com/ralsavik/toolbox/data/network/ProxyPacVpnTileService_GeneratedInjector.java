/*
 * Declares one callback that takes an existing ProxyPacVpnTileService and injects its members.
 */
package com.ralsavik.toolbox.data.network;

public interface ProxyPacVpnTileService_GeneratedInjector {
  void injectProxyPacVpnTileService(ProxyPacVpnTileService proxyPacVpnTileService);
}
