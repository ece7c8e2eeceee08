/*
 * Creates OperationLogger objects for Dagger from an AppDatabase provider. create wraps the
 * provider, and each get pulls the database from it and passes it to newInstance, which builds a
 * new logger.
 */
package com.ralsavik.toolbox.data.repository;

import com.ralsavik.toolbox.data.local.db.AppDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class OperationLogger_Factory implements Factory<OperationLogger> {
  private final Provider<AppDatabase> databaseProvider;

  public OperationLogger_Factory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public OperationLogger get() {
    // The database is looked up on every call, so the logger receives whatever instance the
    // provider's binding yields at that moment.
    return newInstance(databaseProvider.get());
  }

  public static OperationLogger_Factory create(Provider<AppDatabase> databaseProvider) {
    return new OperationLogger_Factory(databaseProvider);
  }

  public static OperationLogger newInstance(AppDatabase database) {
    return new OperationLogger(database);
  }
}
