package com.ralsavik.toolbox.di;

import com.ralsavik.toolbox.data.appops.AppOpsRepositoryImpl;
import com.ralsavik.toolbox.domain.repository.AppOpsRepository;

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
public final class AppModule_ProvideAppOpsRepositoryFactory implements Factory<AppOpsRepository> {
  private final Provider<AppOpsRepositoryImpl> implProvider;

  public AppModule_ProvideAppOpsRepositoryFactory(Provider<AppOpsRepositoryImpl> implProvider) {
    this.implProvider = implProvider;
  }

  @Override
  public AppOpsRepository get() {
    return provideAppOpsRepository(implProvider.get());
  }

  public static AppModule_ProvideAppOpsRepositoryFactory create(
      Provider<AppOpsRepositoryImpl> implProvider) {
    return new AppModule_ProvideAppOpsRepositoryFactory(implProvider);
  }

  public static AppOpsRepository provideAppOpsRepository(AppOpsRepositoryImpl impl) {
    // Throws NullPointerException if the module method returns null, because a provided binding
    // may never be null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAppOpsRepository(impl));
  }
}
