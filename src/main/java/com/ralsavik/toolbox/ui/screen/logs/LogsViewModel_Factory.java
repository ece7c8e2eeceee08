/*
 * Builds LogsViewModel instances from a Context provider and an AppDatabase provider. create wraps
 * the providers, and get resolves both and passes them to newInstance, which calls the
 * constructor.
 */
package com.ralsavik.toolbox.ui.screen.logs;

import android.content.Context;

import com.ralsavik.toolbox.data.local.db.AppDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LogsViewModel_Factory implements Factory<LogsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<AppDatabase> databaseProvider;

  public LogsViewModel_Factory(Provider<Context> contextProvider,
      Provider<AppDatabase> databaseProvider) {
    this.contextProvider = contextProvider;
    this.databaseProvider = databaseProvider;
  }

  /**
   * Resolves the Context before the database, and returns a new view model on every call.
   */
  @Override
  public LogsViewModel get() {
    return newInstance(contextProvider.get(), databaseProvider.get());
  }

  public static LogsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<AppDatabase> databaseProvider) {
    return new LogsViewModel_Factory(contextProvider, databaseProvider);
  }

  public static LogsViewModel newInstance(Context context, AppDatabase database) {
    return new LogsViewModel(context, database);
  }
}
