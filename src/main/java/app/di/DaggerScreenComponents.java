/*
 * Wires activities and screen-level targets to view models. ScreenComponentBuilder takes an
 * AppComponent and builds a ComponentFactoryImpl, whose two providers read the Application and
 * UserManager from that component on each get. createScreenComponent and createActivityComponent
 * build child components that share those two providers and create twelve view model providers
 * from them in their constructors. Every inject call assembles a new class-to-provider map and
 * wraps it in a new ViewModelFactory. It then hands the ViewModelProvider that a module factory
 * returns for it to a static injector for the target.
 */
package app.di;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.feed.ui.PeopleILikedFragment;
import app.feed.ui.ProviderInjector;
import app.feed.ui.SetupState;
import app.feed.ui.SetupStateInjector;

import app.home.HomeFragment;
import app.home.HomeFragmentInjector;
import app.home.MainTabsBinder;
import app.home.MainTabsFragment;
import app.home.MeFragment;
import app.home.SecondaryTabsBinder;

import app.media.MessagesState;
import app.media.ViewModelStoreAssigner;

import app.user.UserManager;

import app.viewmodel.ApplicationViewModel;
import app.viewmodel.ApplicationViewModelFactory;
import app.viewmodel.ChatViewModel;
import app.viewmodel.ChatViewModelFactory;
import app.viewmodel.FeedViewModel;
import app.viewmodel.FeedViewModelFactory;
import app.viewmodel.FilterViewModel;
import app.viewmodel.FilterViewModelFactory;
import app.viewmodel.HomeTabsViewModel;
import app.viewmodel.HomeTabsViewModelFactory;
import app.viewmodel.LookingForViewModel;
import app.viewmodel.LookingForViewModelFactory;
import app.viewmodel.MeViewModel;
import app.viewmodel.MeViewModelFactory;
import app.viewmodel.NotificationViewModel;
import app.viewmodel.NotificationViewModelFactory;
import app.viewmodel.PhotosViewModel;
import app.viewmodel.PhotosViewModelFactory;
import app.viewmodel.PushNotificationConfigViewModel;
import app.viewmodel.PushNotificationConfigViewModelFactory;
import app.viewmodel.SearchViewModel;
import app.viewmodel.SearchViewModelFactory;
import app.viewmodel.SubscriptionViewModel;
import app.viewmodel.SubscriptionViewModelFactory;

import config.PushNotificationConfigFragment;
import config.RouteStateHolder;
import config.RouteStateInjector;
import config.ViewModelSetup;

import com.google.common.collect.ImmutableMap;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.mingle.twine.activities.feedusers.DailySetOfLikeActivity;
import com.mingle.twine.activities.feedusers.FeedFilterActivity;
import com.mingle.twine.activities.feedusers.FeedFilterInjector;
import com.mingle.twine.activities.notification.NotificationsActivity;
import com.mingle.twine.activities.settings.AccountSettingsActivity;
import com.mingle.twine.activities.settings.AccountSettingsInjector;
import com.mingle.twine.activities.settings.PushNotificationConfigActivity;

import dailylikes.DailySetOfLikeInjector;

import dialogs.DialogsState;
import dialogs.DialogsStateInjector;

import factory.ViewModelFactory;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import java.util.Map;

import modules.ActivityModule;
import modules.ActivityViewModelStores_ProvideViewModelStoreFactory;
import modules.HomeComponentModule;
import modules.ScreenViewModelStores_ProvideViewModelStoreFactory;
import modules.ViewModelStores_ProvideViewModelStoreFactory;

import notifications.NotificationsInjector;

import pushsettings.PushNotificationConfigInjector;

import upload.UploadState;
import upload.UploadStateInjector;

public final class DaggerScreenComponents {
  /**
   * Returns a new builder on each call, so builders are never shared between callers.
   */
  public static ScreenComponentBuilder builder() {
    return new ScreenComponentBuilder();
  }

  public static final class ScreenComponentBuilder {
    private AppComponent appComponent;

    private ScreenComponentBuilder() {
    }

    public ScreenComponentBuilder setAppComponent(AppComponent appComponent) {
      // checkNotNull throws NullPointerException at once, so a null parent fails here rather than
      // later inside a provider's get.
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public ComponentFactory build() {
      // Throws IllegalStateException if setAppComponent was never called; otherwise the factory's
      // providers all read from this one AppComponent.
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new ComponentFactoryImpl(appComponent);
    }
  }

  /**
   * Holds only the two parent-backed providers. Child components read them through their
   * componentFactory field, so all children of one factory share the same two provider objects.
   */
  private static final class ComponentFactoryImpl implements ComponentFactory {
    private final ComponentFactoryImpl self = this;

    /**
     * Not cached here; each get delegates to AppComponent.getApplication.
     */
    private Provider<Application> applicationProvider;

    /**
     * Each get calls AppComponent.getRepository. With the DaggerAppComponent implementation that
     * call returns one memoized UserManager, so every child component sees the same instance.
     */
    private Provider<UserManager> repositoryProvider;

    private ComponentFactoryImpl(AppComponent appComponentParam) {

      // Child components read these two fields when they are created, so they have to be assigned
      // here before any create method can be called.
      initialize(appComponentParam);

    }

    private void initialize(final AppComponent appComponentParam) {
      this.applicationProvider = new ApplicationProvider(appComponentParam);
      this.repositoryProvider = new RepositoryProvider(appComponentParam);
    }

    @Override
    public ScreenComponent createScreenComponent(HomeComponentModule screenModuleParam) {
      // A null module throws NullPointerException before any child state is built.
      Preconditions.checkNotNull(screenModuleParam);
      // Nothing is cached: each call returns a new component with its own twelve view model
      // providers, even for the same module.
      return new ScreenComponentImpl(self, screenModuleParam);
    }

    @Override
    public ActivityInjector createActivityComponent(ActivityModule activityModuleParam) {
      Preconditions.checkNotNull(activityModuleParam);
      // Same pattern as createScreenComponent: validate the module, then build a new child that
      // shares this factory's two providers.
      return new ActivityComponentImpl(self, activityModuleParam);
    }

    /**
     * Adapts AppComponent.getApplication to the Provider interface that the view model factories
     * take.
     */
    private static final class ApplicationProvider implements Provider<Application> {
      private final AppComponent appComponent;

      ApplicationProvider(AppComponent appComponent) {
        this.appComponent = appComponent;
      }

      @Override
      public Application get() {
        // checkNotNullFromComponent fails on a null result instead of letting it reach a view model factory.
        return Preconditions.checkNotNullFromComponent(appComponent.getApplication());
      }
    }

    private static final class RepositoryProvider implements Provider<UserManager> {
      private final AppComponent appComponent;

      RepositoryProvider(AppComponent appComponent) {
        this.appComponent = appComponent;
      }

      @Override
      public UserManager get() {
        // Throws NullPointerException if the parent returns null, so no view model factory
        // receives a null UserManager.
        return Preconditions.checkNotNullFromComponent(appComponent.getRepository());
      }
    }
  }

  /**
   * Injects the five activities declared in ActivityInjector. Every target goes through
   * createActivityViewModelStore, so each receives a ViewModelProvider built by the activity-store
   * module factory from this component's module.
   */
  private static final class ActivityComponentImpl implements ActivityInjector {
    private final ActivityComponentImpl self = this;

    private final ComponentFactoryImpl componentFactory;

    /**
     * Passed to the activity store factory on every inject; one module serves every activity this
     * component injects.
     */
    private final ActivityModule activityModule;

    /**
     * Twelve providers, one per view model class, are set once in initialize and read on every
     * inject through viewModelProviderMap.
     */
    private Provider<SearchViewModel> searchViewModelProvider;

    private Provider<HomeTabsViewModel> homeTabsViewModelProvider;

    private Provider<MeViewModel> meViewModelProvider;

    private Provider<LookingForViewModel> lookingForViewModelProvider;

    private Provider<PushNotificationConfigViewModel> pushNotificationConfigViewModelProvider;

    private Provider<ChatViewModel> chatViewModelProvider;

    private Provider<NotificationViewModel> notificationViewModelProvider;

    private Provider<FilterViewModel> filterViewModelProvider;

    private Provider<FeedViewModel> feedViewModelProvider;

    private Provider<ApplicationViewModel> applicationViewModelProvider;

    private Provider<SubscriptionViewModel> subscriptionViewModelProvider;

    private Provider<PhotosViewModel> photosViewModelProvider;

    private ActivityComponentImpl(ComponentFactoryImpl componentFactoryParam,
        ActivityModule activityModuleParam) {
      this.componentFactory = componentFactoryParam;
      this.activityModule = activityModuleParam;
      // componentFactory is assigned before initialize runs because initialize reads its
      // applicationProvider and repositoryProvider.
      initialize(activityModuleParam);

    }

    /**
     * Binds each view model factory to the shared providers. Search, Me, LookingFor,
     * PushNotificationConfig, Chat, Filter, Feed and Photos also take the UserManager provider.
     * HomeTabs, Notification, Application and Subscription take only the Application provider.
     */
    private void initialize(final ActivityModule activityModuleParam) {
      this.searchViewModelProvider = SearchViewModelFactory.create(componentFactory.applicationProvider, componentFactory.repositoryProvider);
      this.homeTabsViewModelProvider = HomeTabsViewModelFactory.create(componentFactory.applicationProvider);
      this.meViewModelProvider = MeViewModelFactory.create(componentFactory.applicationProvider, componentFactory.repositoryProvider);
      this.lookingForViewModelProvider = LookingForViewModelFactory.create(componentFactory.applicationProvider, componentFactory.repositoryProvider);
      this.pushNotificationConfigViewModelProvider = PushNotificationConfigViewModelFactory.create(componentFactory.applicationProvider, componentFactory.repositoryProvider);
      this.chatViewModelProvider = ChatViewModelFactory.create(componentFactory.applicationProvider, componentFactory.repositoryProvider);
      this.notificationViewModelProvider = NotificationViewModelFactory.create(componentFactory.applicationProvider);
      this.filterViewModelProvider = FilterViewModelFactory.create(componentFactory.applicationProvider, componentFactory.repositoryProvider);
      this.feedViewModelProvider = FeedViewModelFactory.create(componentFactory.applicationProvider, componentFactory.repositoryProvider);
      this.applicationViewModelProvider = ApplicationViewModelFactory.create(componentFactory.applicationProvider);
      this.subscriptionViewModelProvider = SubscriptionViewModelFactory.create(componentFactory.applicationProvider);
      this.photosViewModelProvider = PhotosViewModelFactory.create(componentFactory.applicationProvider, componentFactory.repositoryProvider);
    }

    /**
     * Passes the activity a ViewModelProvider built from a fresh factory, then returns the same
     * instance so callers may chain the call or ignore its result.
     */
    @CanIgnoreReturnValue
    private AccountSettingsActivity injectAccountSettingsActivity(AccountSettingsActivity instance) {
      AccountSettingsInjector.inject(instance, createActivityViewModelStore());
      return instance;
    }

    /**
     * Same flow as the account settings injection: a fresh activity store for each call.
     */
    @CanIgnoreReturnValue
    private DailySetOfLikeActivity injectDailySetOfLikeActivity(DailySetOfLikeActivity instance) {
      DailySetOfLikeInjector.inject(instance, createActivityViewModelStore());
      return instance;
    }

    /**
     * Same flow: the feed filter activity gets its own newly assembled factory and store.
     */
    @CanIgnoreReturnValue
    private FeedFilterActivity injectFeedFilterActivity(FeedFilterActivity instance) {
      FeedFilterInjector.inject(instance, createActivityViewModelStore());
      return instance;
    }

    /**
     * Same flow for the notifications activity.
     */
    @CanIgnoreReturnValue
    private NotificationsActivity injectNotificationsActivity(NotificationsActivity instance) {
      NotificationsInjector.inject(instance, createActivityViewModelStore());
      return instance;
    }

    /**
     * Same flow for the push notification config activity; the fragment of the same name is
     * handled by ScreenComponentImpl instead.
     */
    @CanIgnoreReturnValue
    private PushNotificationConfigActivity injectPushNotificationConfigActivity(
        PushNotificationConfigActivity instance) {
      PushNotificationConfigInjector.inject(instance, createActivityViewModelStore());
      return instance;
    }

    // Maps each view model class to the provider that creates it.
    private Map<Class<? extends ViewModel>, Provider<ViewModel>> viewModelProviderMap(
        ) {
      // builderWithExpectedSize(12) matches the twelve entries, and the raw Provider casts let the
      // typed providers fit Provider<ViewModel>. ImmutableMap rejects null values and duplicate
      // keys, so build throws if a provider field is still unset or a class is put twice.
      return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>builderWithExpectedSize(12).put(SearchViewModel.class, (Provider) searchViewModelProvider).put(HomeTabsViewModel.class, (Provider) homeTabsViewModelProvider).put(MeViewModel.class, (Provider) meViewModelProvider).put(LookingForViewModel.class, (Provider) lookingForViewModelProvider).put(PushNotificationConfigViewModel.class, (Provider) pushNotificationConfigViewModelProvider).put(ChatViewModel.class, (Provider) chatViewModelProvider).put(NotificationViewModel.class, (Provider) notificationViewModelProvider).put(FilterViewModel.class, (Provider) filterViewModelProvider).put(FeedViewModel.class, (Provider) feedViewModelProvider).put(ApplicationViewModel.class, (Provider) applicationViewModelProvider).put(SubscriptionViewModel.class, (Provider) subscriptionViewModelProvider).put(PhotosViewModel.class, (Provider) photosViewModelProvider).build();
    }

    /**
     * A new map and a new ViewModelFactory are built on every call; neither is stored on the
     * component.
     */
    private ViewModelFactory createViewModelFactory() {
      return new ViewModelFactory(viewModelProviderMap());
    }

    /**
     * Combines this component's activity module with a fresh factory; all five activity injections
     * obtain their store here.
     */
    private ViewModelProvider createActivityViewModelStore() {
      return ActivityViewModelStores_ProvideViewModelStoreFactory.provideViewModelStore(activityModule,createViewModelFactory());
    }

    /**
     * Each public entry point forwards to its private inject method and drops the returned
     * instance.
     */
    @Override
    public void injectAccountSettings(AccountSettingsActivity activity) {
      injectAccountSettingsActivity(activity);
    }

    @Override
    public void injectDailySetOfLike(DailySetOfLikeActivity activity) {
      injectDailySetOfLikeActivity(activity);
    }

    @Override
    public void injectFeedFilter(FeedFilterActivity activity) {
      injectFeedFilterActivity(activity);
    }

    @Override
    public void injectPushNotificationConfig(PushNotificationConfigActivity activity) {
      injectPushNotificationConfigActivity(activity);
    }

    @Override
    public void injectNotifications(NotificationsActivity activity) {
      injectNotificationsActivity(activity);
    }
  }

  /**
   * Injects the ten screen targets declared in ScreenComponent through two store methods.
   * ViewModelSetup, SetupState, MeFragment, DialogsState and PushNotificationConfigFragment go
   * through getViewModelStore. UploadState, HomeFragment, MainTabsFragment, MessagesState and
   * PeopleILikedFragment go through createScreenViewModelStore. Moving a target from one to the
   * other changes which module factory builds its ViewModelProvider.
   */
  private static final class ScreenComponentImpl implements ScreenComponent {
    private final ScreenComponentImpl self = this;

    private final ComponentFactoryImpl componentFactory;

    /**
     * Passed to both store factories; one module serves every target this component injects.
     */
    private final HomeComponentModule screenModule;

    /**
     * These are the same twelve providers as in ActivityComponentImpl, created from the same
     * shared Application and UserManager providers. They are separate instances owned by this
     * component.
     */
    private Provider<SearchViewModel> searchViewModelProvider;

    private Provider<HomeTabsViewModel> homeTabsViewModelProvider;

    private Provider<MeViewModel> meViewModelProvider;

    private Provider<LookingForViewModel> lookingForViewModelProvider;

    private Provider<PushNotificationConfigViewModel> pushNotificationConfigViewModelProvider;

    private Provider<ChatViewModel> chatViewModelProvider;

    private Provider<NotificationViewModel> notificationViewModelProvider;

    private Provider<FilterViewModel> filterViewModelProvider;

    private Provider<FeedViewModel> feedViewModelProvider;

    private Provider<ApplicationViewModel> applicationViewModelProvider;

    private Provider<SubscriptionViewModel> subscriptionViewModelProvider;

    private Provider<PhotosViewModel> photosViewModelProvider;

    private ScreenComponentImpl(ComponentFactoryImpl componentFactoryParam,
        HomeComponentModule screenModuleParam) {
      this.componentFactory = componentFactoryParam;
      this.screenModule = screenModuleParam;
      // Fields are assigned first because initializeProviders reads componentFactory.
      initializeProviders(screenModuleParam);

    }

    private void initializeProviders(final HomeComponentModule screenModuleParam) {
      this.searchViewModelProvider = SearchViewModelFactory.create(componentFactory.applicationProvider, componentFactory.repositoryProvider);
      this.homeTabsViewModelProvider = HomeTabsViewModelFactory.create(componentFactory.applicationProvider);
      this.meViewModelProvider = MeViewModelFactory.create(componentFactory.applicationProvider, componentFactory.repositoryProvider);
      this.lookingForViewModelProvider = LookingForViewModelFactory.create(componentFactory.applicationProvider, componentFactory.repositoryProvider);
      this.pushNotificationConfigViewModelProvider = PushNotificationConfigViewModelFactory.create(componentFactory.applicationProvider, componentFactory.repositoryProvider);
      this.chatViewModelProvider = ChatViewModelFactory.create(componentFactory.applicationProvider, componentFactory.repositoryProvider);
      this.notificationViewModelProvider = NotificationViewModelFactory.create(componentFactory.applicationProvider);
      this.filterViewModelProvider = FilterViewModelFactory.create(componentFactory.applicationProvider, componentFactory.repositoryProvider);
      this.feedViewModelProvider = FeedViewModelFactory.create(componentFactory.applicationProvider, componentFactory.repositoryProvider);
      this.applicationViewModelProvider = ApplicationViewModelFactory.create(componentFactory.applicationProvider);
      this.subscriptionViewModelProvider = SubscriptionViewModelFactory.create(componentFactory.applicationProvider);
      this.photosViewModelProvider = PhotosViewModelFactory.create(componentFactory.applicationProvider, componentFactory.repositoryProvider);
    }

    /**
     * Builds its store through the ViewModelStores module factory; five of the ten inject methods
     * use it.
     */
    private ViewModelProvider getViewModelStore() {
      return ViewModelStores_ProvideViewModelStoreFactory.provideViewModelStore(screenModule,createViewModelFactory());
    }

    /**
     * RouteStateHolder receives the store from getViewModelStore, not the screen store.
     */
    @CanIgnoreReturnValue
    private ViewModelSetup injectViewModelSetup2(ViewModelSetup instance) {
      RouteStateHolder.inject(instance, getViewModelStore());
      return instance;
    }

    /**
     * Also uses getViewModelStore, so it goes through the same module factory as ViewModelSetup.
     */
    @CanIgnoreReturnValue
    private SetupState injectSetupState(SetupState instance) {
      SetupStateInjector.inject(instance, getViewModelStore());
      return instance;
    }

    /**
     * Uses createScreenViewModelStore, which goes through the ScreenViewModelStores module
     * factory.
     */
    @CanIgnoreReturnValue
    private UploadState injectUploadState(UploadState instance) {
      UploadStateInjector.inject(instance, createScreenViewModelStore());
      return instance;
    }

    /**
     * The home fragment gets the screen store, built fresh for this call.
     */
    @CanIgnoreReturnValue
    private HomeFragment injectHomeFragment(HomeFragment instance) {
      HomeFragmentInjector.inject(instance, createScreenViewModelStore());
      return instance;
    }

    /**
     * Binds through SecondaryTabsBinder with the getViewModelStore store, unlike MainTabsFragment,
     * which gets the screen store.
     */
    @CanIgnoreReturnValue
    private MeFragment injectMeFragment(MeFragment instance) {
      SecondaryTabsBinder.bindViewModelOwner(instance, getViewModelStore());
      return instance;
    }

    /**
     * Binds through MainTabsBinder with the screen store.
     */
    @CanIgnoreReturnValue
    private MainTabsFragment injectMainTabsFragment(MainTabsFragment instance) {
      MainTabsBinder.bindViewModelOwner(instance, createScreenViewModelStore());
      return instance;
    }

    /**
     * Assigns the screen store through ViewModelStoreAssigner.
     */
    @CanIgnoreReturnValue
    private MessagesState injectMessagesState(MessagesState instance) {
      ViewModelStoreAssigner.setViewModelStore(instance, createScreenViewModelStore());
      return instance;
    }

    /**
     * Dialog state gets the getViewModelStore store.
     */
    @CanIgnoreReturnValue
    private DialogsState injectDialogsState(DialogsState instance) {
      DialogsStateInjector.inject(instance, getViewModelStore());
      return instance;
    }

    /**
     * Sets the screen store as the fragment's provider through ProviderInjector.
     */
    @CanIgnoreReturnValue
    private PeopleILikedFragment injectPeopleILikedFragment(PeopleILikedFragment instance) {
      ProviderInjector.setProvider(instance, createScreenViewModelStore());
      return instance;
    }

    /**
     * Uses getViewModelStore, the same store method as ViewModelSetup.
     */
    @CanIgnoreReturnValue
    private PushNotificationConfigFragment injectPushNotificationConfigFragment(
        PushNotificationConfigFragment instance) {
      RouteStateInjector.inject(instance, getViewModelStore());
      return instance;
    }

    // Maps each view model class to the provider that creates it.
    private Map<Class<? extends ViewModel>, Provider<ViewModel>> viewModelProviderMap(
        ) {
      // Holds the same twelve entries as the activity map; keep both maps and the expected size in
      // step when a view model is added.
      return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>builderWithExpectedSize(12).put(SearchViewModel.class, (Provider) searchViewModelProvider).put(HomeTabsViewModel.class, (Provider) homeTabsViewModelProvider).put(MeViewModel.class, (Provider) meViewModelProvider).put(LookingForViewModel.class, (Provider) lookingForViewModelProvider).put(PushNotificationConfigViewModel.class, (Provider) pushNotificationConfigViewModelProvider).put(ChatViewModel.class, (Provider) chatViewModelProvider).put(NotificationViewModel.class, (Provider) notificationViewModelProvider).put(FilterViewModel.class, (Provider) filterViewModelProvider).put(FeedViewModel.class, (Provider) feedViewModelProvider).put(ApplicationViewModel.class, (Provider) applicationViewModelProvider).put(SubscriptionViewModel.class, (Provider) subscriptionViewModelProvider).put(PhotosViewModel.class, (Provider) photosViewModelProvider).build();
    }

    /**
     * Rebuilt on every call, so each inject gets its own factory over this component's twelve
     * providers.
     */
    private ViewModelFactory createViewModelFactory() {
      return new ViewModelFactory(viewModelProviderMap());
    }

    /**
     * Builds its store through the ScreenViewModelStores module factory; the other five inject
     * methods use it.
     */
    private ViewModelProvider createScreenViewModelStore() {
      return ScreenViewModelStores_ProvideViewModelStoreFactory.provideViewModelStore(screenModule,createViewModelFactory());
    }

    /**
     * Each public method forwards to its private counterpart; the returned instance is dropped.
     */
    @Override
    public void injectViewModelSetup(ViewModelSetup fragment) {
      injectViewModelSetup2(fragment);
    }

    @Override
    public void injectDialogs(DialogsState fragment) {
      injectDialogsState(fragment);
    }

    @Override
    public void injectMessages(MessagesState fragment) {
      injectMessagesState(fragment);
    }

    @Override
    public void injectHome(HomeFragment fragment) {
      injectHomeFragment(fragment);
    }

    @Override
    public void injectSetup(SetupState fragment) {
      injectSetupState(fragment);
    }

    @Override
    public void injectPushNotificationConfig(PushNotificationConfigFragment fragment) {
      injectPushNotificationConfigFragment(fragment);
    }

    @Override
    public void injectPeopleILiked(PeopleILikedFragment fragment) {
      injectPeopleILikedFragment(fragment);
    }

    @Override
    public void injectMe(MeFragment fragment) {
      injectMeFragment(fragment);
    }

    @Override
    public void injectMainTabs(MainTabsFragment fragment) {
      injectMainTabsFragment(fragment);
    }

    @Override
    public void injectUpload(UploadState fragment) {
      injectUploadState(fragment);
    }
  }
}
