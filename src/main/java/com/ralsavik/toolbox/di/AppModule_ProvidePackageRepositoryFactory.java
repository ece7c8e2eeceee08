package com.ralsavik.toolbox.di;

import android.content.Context;

import com.ralsavik.toolbox.data.repository.OperationLogger;
import com.ralsavik.toolbox.domain.repository.PackageRepository;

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
public final class AppModule_ProvidePackageRepositoryFactory implements Factory<PackageRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<OperationLogger> loggerProvider;

  public AppModule_ProvidePackageRepositoryFactory(Provider<Context> contextProvider,
      Provider<OperationLogger> loggerProvider) {
    this.contextProvider = contextProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public PackageRepository get() {
    return providePackageRepository(contextProvider.get(), loggerProvider.get());
  }

  public static AppModule_ProvidePackageRepositoryFactory create(
      Provider<Context> contextProvider, Provider<OperationLogger> loggerProvider) {
    return new AppModule_ProvidePackageRepositoryFactory(contextProvider, loggerProvider);
  }

  public static PackageRepository providePackageRepository(Context context,
      OperationLogger logger) {
    // Fails fast with NullPointerException if the module returns null. The context and logger go
    // to the module exactly as the providers gave them.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePackageRepository(context, logger));
  }
}
