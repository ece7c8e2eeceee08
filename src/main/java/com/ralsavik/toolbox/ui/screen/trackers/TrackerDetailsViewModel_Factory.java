/*
 * Creates TrackerDetailsViewModel instances for Dagger from a Context provider and a
 * ScanTrackersUseCase provider. create wraps the two providers in a new factory; get resolves both
 * and passes them to newInstance, which calls the constructor directly.
 */
package com.ralsavik.toolbox.ui.screen.trackers;

import android.content.Context;

import com.ralsavik.toolbox.domain.usecase.ScanTrackersUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TrackerDetailsViewModel_Factory implements Factory<TrackerDetailsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ScanTrackersUseCase> scanTrackersUseCaseProvider;

  public TrackerDetailsViewModel_Factory(Provider<Context> contextProvider,
      Provider<ScanTrackersUseCase> scanTrackersUseCaseProvider) {
    this.contextProvider = contextProvider;
    this.scanTrackersUseCaseProvider = scanTrackersUseCaseProvider;
  }

  @Override
  public TrackerDetailsViewModel get() {
    // Context is resolved before the use case, matching the constructor's parameter order; each
    // call resolves both again and returns a distinct view model.
    return newInstance(contextProvider.get(), scanTrackersUseCaseProvider.get());
  }

  public static TrackerDetailsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ScanTrackersUseCase> scanTrackersUseCaseProvider) {
    return new TrackerDetailsViewModel_Factory(contextProvider, scanTrackersUseCaseProvider);
  }

  public static TrackerDetailsViewModel newInstance(Context context,
      ScanTrackersUseCase scanTrackersUseCase) {
    return new TrackerDetailsViewModel(context, scanTrackersUseCase);
  }
}
