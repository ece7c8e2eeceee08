package com.ralsavik.toolbox.di;

import com.ralsavik.toolbox.data.dns.DnsTestHistoryDao;
import com.ralsavik.toolbox.data.local.db.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AppModule_ProvideDnsTestHistoryDaoFactory implements Factory<DnsTestHistoryDao> {
  private final Provider<AppDatabase> databaseProvider;

  public AppModule_ProvideDnsTestHistoryDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public DnsTestHistoryDao get() {
    return provideDnsTestHistoryDao(databaseProvider.get());
  }

  public static AppModule_ProvideDnsTestHistoryDaoFactory create(
      Provider<AppDatabase> databaseProvider) {
    return new AppModule_ProvideDnsTestHistoryDaoFactory(databaseProvider);
  }

  public static DnsTestHistoryDao provideDnsTestHistoryDao(AppDatabase database) {
    // A null DAO from the module fails here with NullPointerException instead of reaching an
    // injection site.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDnsTestHistoryDao(database));
  }
}
