package com.ralsavik.toolbox;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import com.ralsavik.toolbox.data.download.DownloadCompleteReceiver;
import com.ralsavik.toolbox.data.system.HiltWrapper_OperationLoggerEntryPoint;
import com.ralsavik.toolbox.di.AppModule;
import com.ralsavik.toolbox.ui.screen.analytics.AnalyticsViewModel_HiltModules;
import com.ralsavik.toolbox.ui.screen.apps.AppsViewModel_HiltModules;
import com.ralsavik.toolbox.ui.screen.components.ComponentsViewModel_HiltModules;
import com.ralsavik.toolbox.ui.screen.dashboard.DashboardViewModel_HiltModules;
import com.ralsavik.toolbox.ui.screen.dnstest.DnsTestViewModel_HiltModules;
import com.ralsavik.toolbox.ui.screen.home.HomeViewModel_HiltModules;
import com.ralsavik.toolbox.ui.screen.installer.InstallerViewModel_HiltModules;
import com.ralsavik.toolbox.ui.screen.logs.LogsViewModel_HiltModules;
import com.ralsavik.toolbox.ui.screen.manifest.ManifestViewModel_HiltModules;
import com.ralsavik.toolbox.ui.screen.notifications.OperationsLogViewModel_HiltModules;
import com.ralsavik.toolbox.ui.screen.security.SecurityCenterViewModel_HiltModules;
import com.ralsavik.toolbox.ui.screen.settings.SettingsViewModel_HiltModules;
import com.ralsavik.toolbox.ui.screen.trackers.TrackerDetailsViewModel_HiltModules;
import com.ralsavik.toolbox.ui.screen.web.WebSourcesViewModel_HiltModules;
import com.ralsavik.toolbox.ui.theme.ThemeViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Holds the component classes, their builders and the modules that bind each builder into its
 * parent component.
 */
public final class RalsavikToolboxApp_HiltComponents {
  /**
   * Only holds nested types and is never instantiated.
   */
  private RalsavikToolboxApp_HiltComponents() {
  }

  @Component(modules = {
      AppModule.class,
      ApplicationContextModule.class,
      ActivityRetainedCBuilderModule.class,
      ServiceCBuilderModule.class,
      HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
      HiltWrapper_WorkerFactoryModule.class
  })
  @Singleton
  public abstract static class SingletonC implements RalsavikToolboxApp_GeneratedInjector,
      DownloadCompleteReceiver.LoggerEntryPoint,
      HiltWrapper_OperationLoggerEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Installed on ActivityRetainedC, so each ViewModelC is created below the retained component and
   * sees its bindings.
   */
  @Module(subcomponents = ViewModelC.class)
  abstract interface ViewModelCBuilderModule {
    /**
     * Lets callers that ask for ViewModelComponentBuilder receive this concrete builder.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Each BindsModule here pairs with the same class's KeyModule on ActivityRetainedC, and both
   * lists name the same 15 ViewModels. Keep the two lists in step when adding or removing a
   * ViewModel, or the Hilt factory cannot create it.
   */
  @Subcomponent(modules = {
      AnalyticsViewModel_HiltModules.BindsModule.class,
      AppsViewModel_HiltModules.BindsModule.class,
      ComponentsViewModel_HiltModules.BindsModule.class,
      DashboardViewModel_HiltModules.BindsModule.class,
      DnsTestViewModel_HiltModules.BindsModule.class,
      HomeViewModel_HiltModules.BindsModule.class,
      InstallerViewModel_HiltModules.BindsModule.class,
      LogsViewModel_HiltModules.BindsModule.class,
      ManifestViewModel_HiltModules.BindsModule.class,
      OperationsLogViewModel_HiltModules.BindsModule.class,
      SecurityCenterViewModel_HiltModules.BindsModule.class,
      SettingsViewModel_HiltModules.BindsModule.class,
      ThemeViewModel_HiltModules.BindsModule.class,
      TrackerDetailsViewModel_HiltModules.BindsModule.class,
      WebSourcesViewModel_HiltModules.BindsModule.class,
      HiltWrapper_HiltViewModelFactory_ViewModelModule.class
  })
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // The nested builders extend Hilt's builder types, which the @Binds methods in the builder
    // modules depend on.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Installed on SingletonC, which makes ActivityRetainedC a direct child of the root.
   */
  @Module(subcomponents = ActivityRetainedC.class)
  abstract interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Outlives configuration changes of an activity. ActivityC and ViewModelC hang below it, so
   * ViewModels never depend on a particular activity instance.
   */
  @Subcomponent(modules = {
      AnalyticsViewModel_HiltModules.KeyModule.class,
      AppsViewModel_HiltModules.KeyModule.class,
      ComponentsViewModel_HiltModules.KeyModule.class,
      ActivityCBuilderModule.class,
      ViewModelCBuilderModule.class,
      DashboardViewModel_HiltModules.KeyModule.class,
      DnsTestViewModel_HiltModules.KeyModule.class,
      HomeViewModel_HiltModules.KeyModule.class,
      InstallerViewModel_HiltModules.KeyModule.class,
      LogsViewModel_HiltModules.KeyModule.class,
      ManifestViewModel_HiltModules.KeyModule.class,
      OperationsLogViewModel_HiltModules.KeyModule.class,
      SecurityCenterViewModel_HiltModules.KeyModule.class,
      SettingsViewModel_HiltModules.KeyModule.class,
      ThemeViewModel_HiltModules.KeyModule.class,
      TrackerDetailsViewModel_HiltModules.KeyModule.class,
      WebSourcesViewModel_HiltModules.KeyModule.class,
      HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class
  })
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Installed on SingletonC; services are children of the root, not of any activity.
   */
  @Module(subcomponents = ServiceC.class)
  abstract interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Installed on ActivityC, so fragments see the activity's bindings.
   */
  @Module(subcomponents = FragmentC.class)
  abstract interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  @Module(subcomponents = ActivityC.class)
  abstract interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed on ActivityC for views attached directly to an activity.
   */
  @Module(subcomponents = ViewC.class)
  abstract interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed on FragmentC for views inside a fragment.
   */
  @Module(subcomponents = ViewWithFragmentC.class)
  abstract interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Has no modules, so services see only the bindings they inherit from SingletonC.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Child of ActivityRetainedC. MainActivity_GeneratedInjector is the one activity injector it
   * implements, and it opens FragmentC and ViewC beneath it.
   */
  @Subcomponent(modules = {
      FragmentCBuilderModule.class,
      ViewCBuilderModule.class,
      HiltWrapper_ActivityModule.class,
      HiltWrapper_DefaultViewModelFactories_ActivityModule.class
  })
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Child of ActivityC. Its only module opens ViewWithFragmentC below it.
   */
  @Subcomponent(modules = ViewWithFragmentCBuilderModule.class)
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Has no modules of its own and inherits everything from ActivityC.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Child of FragmentC with no modules, so it sees fragment and activity bindings.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }
}
