/*
 * Creates SecureEncryption objects for Dagger from a Context provider. create stores the provider,
 * and get resolves the context at call time and passes it to newInstance for a new instance.
 */
package com.ralsavik.toolbox.data.security;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class SecureEncryption_Factory implements Factory<SecureEncryption> {
  private final Provider<Context> contextProvider;

  public SecureEncryption_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SecureEncryption get() {
    // A new SecureEncryption is constructed on every call.
    return newInstance(contextProvider.get());
  }

  public static SecureEncryption_Factory create(Provider<Context> contextProvider) {
    return new SecureEncryption_Factory(contextProvider);
  }

  public static SecureEncryption newInstance(Context context) {
    return new SecureEncryption(context);
  }
}
