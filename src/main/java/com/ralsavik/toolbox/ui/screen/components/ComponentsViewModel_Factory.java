/*
 * Supplies ComponentsViewModel instances from three providers: a components-loading use case, an
 * OperationLogger and a SavedStateHandle. The providers are stored untouched at construction and
 * read only inside get(), which passes one value from each to newInstance in its parameter order.
 */
package com.ralsavik.toolbox.ui.screen.components;

import androidx.lifecycle.SavedStateHandle;

import com.ralsavik.toolbox.data.repository.OperationLogger;
import com.ralsavik.toolbox.domain.usecase.LoadComponentsUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ComponentsViewModel_Factory implements Factory<ComponentsViewModel> {
  private final Provider<LoadComponentsUseCase> loadComponentsProvider;

  private final Provider<OperationLogger> loggerProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ComponentsViewModel_Factory(Provider<LoadComponentsUseCase> loadComponentsProvider,
      Provider<OperationLogger> loggerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.loadComponentsProvider = loadComponentsProvider;
    this.loggerProvider = loggerProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ComponentsViewModel get() {
    // The SavedStateHandle is taken from its provider at the moment of this call, so each new
    // ViewModel gets whatever handle that provider yields then; the factory reuses no instance.
    return newInstance(loadComponentsProvider.get(), loggerProvider.get(), savedStateHandleProvider.get());
  }

  public static ComponentsViewModel_Factory create(
      Provider<LoadComponentsUseCase> loadComponentsProvider,
      Provider<OperationLogger> loggerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ComponentsViewModel_Factory(loadComponentsProvider, loggerProvider, savedStateHandleProvider);
  }

  /**
   * Direct construction path for callers that already hold the three dependencies; it touches no
   * provider.
   */
  public static ComponentsViewModel newInstance(LoadComponentsUseCase loadComponents,
      OperationLogger logger, SavedStateHandle savedStateHandle) {
    return new ComponentsViewModel(loadComponents, logger, savedStateHandle);
  }
}
