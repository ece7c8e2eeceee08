/*
 * Supplies ProRepository for Dagger by delegating to the provideProRepository method on
 * BillingModule's shared INSTANCE instead of calling a constructor. get pulls a Context from the
 * stored provider and passes it to the static provideProRepository.
 */
package com.ralsavik.toolbox.di;

import android.content.Context;

import com.ralsavik.toolbox.data.billing.ProRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BillingModule_ProvideProRepositoryFactory implements Factory<ProRepository> {
  private final Provider<Context> contextProvider;

  public BillingModule_ProvideProRepositoryFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ProRepository get() {
    return provideProRepository(contextProvider.get());
  }

  public static BillingModule_ProvideProRepositoryFactory create(
      Provider<Context> contextProvider) {
    return new BillingModule_ProvideProRepositoryFactory(contextProvider);
  }

  public static ProRepository provideProRepository(Context context) {
    // If the module method returns null, checkNotNullFromProvides throws instead of handing null
    // on to dependents.
    return Preconditions.checkNotNullFromProvides(BillingModule.INSTANCE.provideProRepository(context));
  }
}
