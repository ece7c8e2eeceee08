/*
 * Supplies ProxyPacService objects through Dagger's Factory interface: create hands out one shared
 * factory, and get builds a new service on each call.
 */
package com.ralsavik.toolbox.data.network;

import dagger.internal.Factory;

public final class ProxyPacService_Factory implements Factory<ProxyPacService> {
  @Override
  public ProxyPacService get() {
    return newInstance();
  }

  public static ProxyPacService_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ProxyPacService newInstance() {
    return new ProxyPacService();
  }

  private static final class InstanceHolder {
    private static final ProxyPacService_Factory INSTANCE = new ProxyPacService_Factory();
  }
}
