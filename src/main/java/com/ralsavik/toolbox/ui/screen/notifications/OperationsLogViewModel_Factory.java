/*
 * Supplies OperationsLogViewModel objects for Dagger, each built around the AppDatabase that the
 * stored provider returns when the view model is requested.
 */
package com.ralsavik.toolbox.ui.screen.notifications;

import com.ralsavik.toolbox.data.local.db.AppDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OperationsLogViewModel_Factory implements Factory<OperationsLogViewModel> {
  private final Provider<AppDatabase> databaseProvider;

  public OperationsLogViewModel_Factory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public OperationsLogViewModel get() {
    // The database is fetched on each call and not cached here, so whether instances share one
    // database depends on how the provider is scoped.
    return newInstance(databaseProvider.get());
  }

  public static OperationsLogViewModel_Factory create(Provider<AppDatabase> databaseProvider) {
    return new OperationsLogViewModel_Factory(databaseProvider);
  }

  public static OperationsLogViewModel newInstance(AppDatabase database) {
    return new OperationsLogViewModel(database);
  }
}
