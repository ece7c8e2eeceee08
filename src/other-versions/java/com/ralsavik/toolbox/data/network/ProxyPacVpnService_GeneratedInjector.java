/*
 * Declares one callback that takes an existing ProxyPacVpnService and injects its members.
 */
package com.ralsavik.toolbox.data.network;

public interface ProxyPacVpnService_GeneratedInjector {
  void injectProxyPacVpnService(ProxyPacVpnService proxyPacVpnService);
}
