package com.ralsavik.toolbox;

public interface RalsavikToolboxApp_GeneratedInjector {
  /**
   * SingletonC implements this, so the application's fields are assigned by the root component.
   */
  void injectRalsavikToolboxApp(RalsavikToolboxApp ralsavikToolboxApp);
}
