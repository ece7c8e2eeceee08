/*
 * Builds ManifestViewModel instances for Dagger from three providers: a LoadManifestUseCase, an
 * OperationLogger and a SavedStateHandle. The providers are kept from construction and are
 * resolved again each time get runs, so every call yields a new view model.
 */
package com.ralsavik.toolbox.ui.screen.manifest;

import androidx.lifecycle.SavedStateHandle;

import com.ralsavik.toolbox.data.repository.OperationLogger;
import com.ralsavik.toolbox.domain.usecase.LoadManifestUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ManifestViewModel_Factory implements Factory<ManifestViewModel> {
  private final Provider<LoadManifestUseCase> loadManifestProvider;

  private final Provider<OperationLogger> loggerProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ManifestViewModel_Factory(Provider<LoadManifestUseCase> loadManifestProvider,
      Provider<OperationLogger> loggerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.loadManifestProvider = loadManifestProvider;
    this.loggerProvider = loggerProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ManifestViewModel get() {
    // Providers are asked in constructor argument order, so if one throws, the later ones are
    // never asked.
    return newInstance(loadManifestProvider.get(), loggerProvider.get(), savedStateHandleProvider.get());
  }

  public static ManifestViewModel_Factory create(
      Provider<LoadManifestUseCase> loadManifestProvider,
      Provider<OperationLogger> loggerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ManifestViewModel_Factory(loadManifestProvider, loggerProvider, savedStateHandleProvider);
  }

  /**
   * Static path that bypasses the providers, for callers that already hold all three dependencies.
   */
  public static ManifestViewModel newInstance(LoadManifestUseCase loadManifest,
      OperationLogger logger, SavedStateHandle savedStateHandle) {
    return new ManifestViewModel(loadManifest, logger, savedStateHandle);
  }
}
