/*
 * Produces PackageRepositoryImpl objects for Dagger from a Context provider and an OperationLogger
 * provider. create only stores the two providers. Nothing is resolved until get, which asks each
 * provider for a value and passes both to newInstance to run the repository constructor.
 */
package com.ralsavik.toolbox.data.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PackageRepositoryImpl_Factory implements Factory<PackageRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<OperationLogger> operationLoggerProvider;

  public PackageRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<OperationLogger> operationLoggerProvider) {
    this.contextProvider = contextProvider;
    this.operationLoggerProvider = operationLoggerProvider;
  }

  @Override
  public PackageRepositoryImpl get() {
    // The context is resolved before the logger, matching the order of the constructor's
    // parameters.
    return newInstance(contextProvider.get(), operationLoggerProvider.get());
  }

  public static PackageRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<OperationLogger> operationLoggerProvider) {
    return new PackageRepositoryImpl_Factory(contextProvider, operationLoggerProvider);
  }

  public static PackageRepositoryImpl newInstance(Context context,
      OperationLogger operationLogger) {
    return new PackageRepositoryImpl(context, operationLogger);
  }
}
