/*
 * Builds InstallerViewModel instances from seven providers covering package analysis,
 * compatibility checking, installation, user preferences, install-permission tracking, saved state
 * and an Android Context. create only stores the providers in a new factory. get resolves all
 * seven and hands them to newInstance, which calls the view model constructor. No value is
 * resolved before get runs, so any failure in a provider shows up there and not when the factory
 * is made.
 */
package com.ralsavik.toolbox.ui.screen.installer;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.ralsavik.toolbox.data.preferences.UserPreferences;
import com.ralsavik.toolbox.domain.usecase.AnalyzePackageUseCase;
import com.ralsavik.toolbox.domain.usecase.CheckCompatibilityUseCase;
import com.ralsavik.toolbox.domain.usecase.InstallPackageUseCase;
import com.ralsavik.toolbox.util.InstallPermissionTracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InstallerViewModel_Factory implements Factory<InstallerViewModel> {
  private final Provider<AnalyzePackageUseCase> analyzePackageProvider;

  private final Provider<CheckCompatibilityUseCase> checkCompatibilityProvider;

  private final Provider<InstallPackageUseCase> installPackageProvider;

  private final Provider<UserPreferences> preferencesProvider;

  private final Provider<InstallPermissionTracker> installPermissionTrackerProvider;

  /**
   * The SavedStateHandle is resolved on each get call, so every view model receives the handle the
   * provider supplies at that moment, not one captured when the factory was built.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<Context> contextProvider;

  public InstallerViewModel_Factory(Provider<AnalyzePackageUseCase> analyzePackageProvider,
      Provider<CheckCompatibilityUseCase> checkCompatibilityProvider,
      Provider<InstallPackageUseCase> installPackageProvider,
      Provider<UserPreferences> preferencesProvider,
      Provider<InstallPermissionTracker> installPermissionTrackerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<Context> contextProvider) {
    this.analyzePackageProvider = analyzePackageProvider;
    this.checkCompatibilityProvider = checkCompatibilityProvider;
    this.installPackageProvider = installPackageProvider;
    this.preferencesProvider = preferencesProvider;
    this.installPermissionTrackerProvider = installPermissionTrackerProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Each call creates a new view model and queries every provider once, left to right in
   * constructor order. If a provider throws, no view model is built and the providers after it are
   * not asked.
   */
  @Override
  public InstallerViewModel get() {
    return newInstance(analyzePackageProvider.get(), checkCompatibilityProvider.get(), installPackageProvider.get(), preferencesProvider.get(), installPermissionTrackerProvider.get(), savedStateHandleProvider.get(), contextProvider.get());
  }

  /**
   * Static entry point that only wraps the providers. It performs no lookups and no null checks,
   * so a missing provider is noticed only when get is called.
   */
  public static InstallerViewModel_Factory create(
      Provider<AnalyzePackageUseCase> analyzePackageProvider,
      Provider<CheckCompatibilityUseCase> checkCompatibilityProvider,
      Provider<InstallPackageUseCase> installPackageProvider,
      Provider<UserPreferences> preferencesProvider,
      Provider<InstallPermissionTracker> installPermissionTrackerProvider,
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<Context> contextProvider) {
    return new InstallerViewModel_Factory(analyzePackageProvider, checkCompatibilityProvider, installPackageProvider, preferencesProvider, installPermissionTrackerProvider, savedStateHandleProvider, contextProvider);
  }

  /**
   * Direct construction path for callers that already hold all seven dependencies. The argument
   * order must stay in step with the InstallerViewModel constructor.
   */
  public static InstallerViewModel newInstance(AnalyzePackageUseCase analyzePackageUseCase,
      CheckCompatibilityUseCase checkCompatibilityUseCase,
      InstallPackageUseCase installPackageUseCase, UserPreferences preferences,
      InstallPermissionTracker installPermissionTracker, SavedStateHandle savedStateHandle,
      Context context) {
    return new InstallerViewModel(analyzePackageUseCase, checkCompatibilityUseCase, installPackageUseCase, preferences, installPermissionTracker, savedStateHandle, context);
  }
}
