/*
 * Fills the workerFactory and operationLogger fields of an existing RalsavikToolboxApp through
 * Dagger's MembersInjector interface. The constructor and create only store the two providers;
 * nothing is fetched until injectMembers runs.
 */
package com.ralsavik.toolbox;

import androidx.hilt.work.HiltWorkerFactory;

import com.ralsavik.toolbox.data.repository.OperationLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RalsavikToolboxApp_MembersInjector implements MembersInjector<RalsavikToolboxApp> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<OperationLogger> operationLoggerProvider;

  public RalsavikToolboxApp_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<OperationLogger> operationLoggerProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
    this.operationLoggerProvider = operationLoggerProvider;
  }

  public static MembersInjector<RalsavikToolboxApp> create(
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<OperationLogger> operationLoggerProvider) {
    return new RalsavikToolboxApp_MembersInjector(workerFactoryProvider, operationLoggerProvider);
  }

  @Override
  public void injectMembers(RalsavikToolboxApp instance) {
    // Worker factory is fetched and set before the logger; if its get throws, the logger is never
    // fetched and neither field is written.
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectOperationLogger(instance, operationLoggerProvider.get());
  }

  public static void injectWorkerFactory(RalsavikToolboxApp instance,
      HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }

  /**
   * Static so one field can be set without an injector; it assigns the field directly, so that
   * field cannot be private.
   */
  public static void injectOperationLogger(RalsavikToolboxApp instance,
      OperationLogger operationLogger) {
    instance.operationLogger = operationLogger;
  }
}
