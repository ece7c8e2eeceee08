package com.ralsavik.toolbox;

/**
 * ActivityC implements this, so MainActivity's fields come from the activity component.
 */
public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
