/*
 * Declares one method that fills a VpnPermissionActivity's injected members.
 */
package com.ralsavik.toolbox.ui.vpn;

public interface VpnPermissionActivity_GeneratedInjector {
  void injectVpnPermissionActivity(VpnPermissionActivity activity);
}
