package app.component.shortcut;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.pritelor.core.barcode.BarcodeReader;
import com.pritelor.core.barcode.BarcodeReaderImpl;
import com.selbero.azimov.Loader;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.EventAdapter2;
import com.selbero.azimov.adapter.PastEventCursorAdapter;
import com.selbero.azimov.adapter.RegistrationVenueAdapter;
import com.selbero.azimov.adapter.VenueAdapter;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.NavigationArgs;
import com.selbero.azimov.agenda.NotificationUtil;
import com.selbero.azimov.agenda.UrlResolver;
import com.selbero.azimov.answers.AttendeeLogoutHandler;
import com.selbero.azimov.contracts.CursorItem;
import com.selbero.azimov.contracts.DateCellRenderer;
import com.selbero.azimov.contracts.Lifecycle;
import com.selbero.azimov.contracts.RankingFunction;
import com.selbero.azimov.contracts.ServiceProvider;
import com.selbero.azimov.contracts.StateResolver;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.events.FavoriteListItem;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.fragments.EventListFragment;
import com.selbero.azimov.fragments.FeedbackListFragment;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.platform.ModernRowFactory;
import com.selbero.azimov.platform.PlatformCheck;
import com.selbero.azimov.rows.DefaultRankingFunction;
import com.selbero.azimov.rows.LegacyRowFactory;
import com.selbero.azimov.rows.RowFactory;
import com.selbero.azimov.rows.RowItem;
import com.selbero.azimov.rows.RowItemImpl;
import com.selbero.azimov.rows.StateResolverFactory;
import com.selbero.azimov.services.AppExecutors;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.BaseAuthService;
import com.selbero.azimov.services.DocumentService;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.FeedbackSyncApi;
import com.selbero.azimov.services.RegistrationRequest;
import com.selbero.azimov.services.StatusDisplay;
import com.selbero.azimov.services.SyncPrefs;

import app.component.ComponentBundle;
import app.component.CoreModule;
import app.component.ModuleDescriptor;
import app.component.Payload;
import app.component.PayloadRunnable;
import app.component.PayloadTask;
import app.callback.FeatureGate;
import app.component.legacy.LegacyHelperImpl;
import app.logging.ContextSettings;
import e.c.i.navigation.NavigationComponent;
import app.detail.DetailFeatureApi;
import app.detail.DetailSectionRegistry;
import app.extension.ExtensionModule;
import app.preferences.store.settings.DefaultSettings;
import app.preferences.store.settings.Settings;
import app.feature.Feature;
import com.selbero.azimov.fragments.NavigationFragment;
import app.feature.settings.SettingsProvider;
import app.search.tabs.helper.DefaultGeneralHelper;
import app.search.tabs.helper.GeneralHelper;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A ProductManager is used to configure component implementations. Custom implementations can be
 * easily dropped into an app to customize it.
 */
public class ProductManager {

  /**
   * Tag shared by every log call in this class, including the static ones in startProduct.
   */
  private static final String TAG = "eb.Product";
  /**
   * Stays null until startProduct runs. It is then replaced on every call, without
   * synchronization.
   */
  private static ProductManager instance = null;

  /**
   * The application context.
   */
  protected final Context mContext;
  /**
   * Local record of whether the lazy initializers are started.
   */
  private final AtomicBoolean started = new AtomicBoolean();
  /**
   * The current modules.
   */
  private final List<ModuleDescriptor> modules = new LinkedList<>();
  /**
   * Map of the base components.
   */
  private final Map<Class<? extends Payload>, Payload> components = new HashMap<>();
  /**
   * Map of the optional components.
   */
  private final Map<Class<? extends Feature>, Feature> providers = new HashMap<>();
  /**
   * Map of the component initializers.
   */
  private final Map<Class<? extends Payload>, PayloadRunnable<? extends Payload>>
      componentInitializers =
      new HashMap<>();
  /**
   * Map of the provider initializers.
   */
  private final Map<Class<? extends Feature>, PayloadRunnable<? extends Feature>>
      providerInitializers =
      new HashMap<>();
  /**
   * The map of preferences.
   */
  private final Settings preferences;

  /**
   * Create a new instance of a product manager.
   *
   * @param context an android context.
   */
  protected ProductManager(Context context) {
    // Only the application context is kept, so the manager never holds on to the Context that was
    // passed in.
    mContext = context.getApplicationContext();
    // Overridable hooks run here, inside the base constructor. A subclass's own field initializers
    // have not run yet when its overrides are called.
    preferences = createPreferences();

    // allow overrides
    configurePreferences(preferences);

    // prepare all modules
    registerDefaultModules();
    // Must follow registerDefaultModules, because both this and registerProviders only walk
    // modules that are already in the list.
    registerModuleComponents();
    registerProviders();

    // Runs last in the base constructor, but still before any subclass constructor body.
    onInitialized();
  }

  /**
   * Callback to initialize the base components.
   */
  private void initComponents() {
    // initialize the built-in components
    for (Payload component : components.values()) {
      // HashMap order, so components must not rely on each other's onReady having run first.
      component.onReady();
    }
  }

  /**
   * Register the detail sections in the background.
   */
  private void scheduleRefresh() {
    // Runs on a background thread. Any pending DetailFeatureApi initializer therefore runs on that
    // thread through getProvider.
    AppExecutors.getComputation().execute(this::registerDetailSections);
  }

  /**
   * Create the default notification channel.
   */
  private void createNotificationChannel() {
    // Notification channels exist only from API 26; older versions have no channel to create.
    if (Build.VERSION.SDK_INT >= 26) {
      // Create the NotificationChannel
      NotificationUtil.createNotificationChannel(mContext,
          NotificationUtil.defaultChannelId,
          mContext.getString(StringIds2.CHANNEL_NAME),
          mContext.getString(StringIds2.CHANNEL_DESCRIPTION),
          NotificationManager.IMPORTANCE_DEFAULT);
    }
  }

  /**
   * Method to persist secondary components.
   */
  private void persistProviders() {
    // Throws IllegalArgumentException if no NavigationComponent is registered, before any provider
    // is initialized.
    NavigationComponent dc = this.getComponent(NavigationComponent.class);

    for (Feature p : providers.values()) {
      // initialize the components
      p.initialize();
      // Maps each provider path to the class of its screen, or of its implementation when it has none.
      Fragment screen = p.createFragment();
      NavigationRequest.recordRequest(p.getPath(), (screen != null ? screen : p.getImpl()).getClass().getName());
      // Records, by path, whether the provider is enabled.
      dc.getSecondaryComponent().put(p.getPath(), p.isEnabled());
    }
  }

  /**
   * Run the product manager.
   *
   * @param context the app context.
   */
  @SuppressLint("LogNotTimber")
  public static void startProduct(Context context) {
    // allow custom component
    String impl = context.getPackageName() + ".ProductCustom";
    Class<?> loadedClass = null;
    try {
      // The custom class must be named "<packageName>.ProductCustom". For example, package "a.b"
      // looks up "a.b.ProductCustom".
      loadedClass = Class.forName(impl);
    } catch (ClassNotFoundException cnf) {
      // A missing class is the normal case, so only the class name is logged, without a stack
      // trace.
      Log.w(TAG, "Class.forName: " + impl);
    } catch (Exception ex) {
      Log.w(TAG, "Class.forName: " + impl, ex);
    }

    if (loadedClass == null) {
      Log.w(TAG, "No custom product defined: " + impl);
    } else {
      try {
        // The custom class must declare a constructor taking a Context. setAccessible allows it to
        // be protected, like the base constructor.
        Constructor<?> cc = loadedClass.getDeclaredConstructor(Context.class);
        cc.setAccessible(true);
        // If the class does not extend ProductManager, the cast fails and is caught below. The
        // base manager is then used instead.
        instance = (ProductManager) cc.newInstance(context);
      } catch (Exception ex) {
        Log.e(TAG, "runConstructor", ex);
      }
    }

    // fall back to default handler
    if (instance == null) {
      // Reached when there is no custom class, or when its construction threw.
      instance = new ProductManager(context);
    }

    // run start up tasks
    instance.onPrepare();
    // startup() is not called here; only the onPrepare and onReady hooks run.
    instance.onReady();
  }

  /**
   * Register all of the cursor functions from modules.
   */
  private void registerDetailSections() {
    DetailFeatureApi sections =
        getProvider(DetailFeatureApi.class);
    registerCursorFunctions(sections.getSectionRegistry());
  }

  /**
   * Run eager initializers.
   */
  private void runEagerInitializers() {
    // Keys are collected and removed after the loop, because removing from the HashMap while
    // iterating would throw ConcurrentModificationException.
    List<Class<? extends Payload>> toClear = new LinkedList<>();

    for (Map.Entry<Class<? extends Payload>, PayloadRunnable<? extends Payload>> entry :
        componentInitializers.entrySet()) {
      Class<? extends Payload> clazz = entry.getKey();
      PayloadRunnable pi = entry.getValue();
      // Eager means any initializer that is not a PayloadTask. PayloadTask instances are left for
      // runLazyInitializers.
      if (!(pi instanceof PayloadTask)) {
        pi.setPayload(getComponent(clazz));
        // Fire-and-forget: startup continues without waiting for the initializer to finish.
        AppExecutors.getComputation().execute(pi);
        toClear.add(clazz);
      }
    }

    for (Class<? extends Payload> clazz : toClear) {
      componentInitializers.remove(clazz);
    }
  }

  /**
   * Run lazy initializers.
   */
  private void runLazyInitializers() {
    List<Class<? extends Payload>> toClear = new LinkedList<>();

    for (Map.Entry<Class<? extends Payload>, PayloadRunnable<? extends Payload>> entry :
        componentInitializers.entrySet()) {
      Class<? extends Payload> clazz = entry.getKey();
      PayloadRunnable pi = entry.getValue();
      // The exact opposite filter of runEagerInitializers, so the two passes together drain every
      // component initializer.
      if (pi instanceof PayloadTask) {
        pi.setPayload(getComponent(clazz));
        AppExecutors.getComputation().execute(pi);
        toClear.add(clazz);
      }
    }

    for (Class<? extends Payload> clazz : toClear) {
      componentInitializers.remove(clazz);
    }
  }

  /**
   * Validate and return an item.
   */
  private <K, T extends K> T requireInstance(Class<T> clazz, K p) {
    // Both a missing entry and an entry of the wrong type surface as IllegalArgumentException. The
    // cast failure is kept as the cause.
    if (p == null) {
      throw new IllegalArgumentException("No component found for: " + clazz);
    } else {
      try {
        return clazz.cast(p);
      } catch (ClassCastException cce) {
        throw new IllegalArgumentException(
            "Component is not setup correctly for: " + clazz,
            cce);
      }
    }
  }

  /**
   * @return the shared instance.
   */
  public static ProductManager getInstance() {
    return instance;
  }

  /**
   * @return the module version map.
   */
  public Map<String, String> getModuleVersions() {
    // LinkedHashMap keeps module registration order. A repeated module name keeps its first
    // position but takes the last version.
    Map<String, String> modules = new LinkedHashMap<>();

    for (ModuleDescriptor module : this.modules) {
      modules.put(module.getModuleName(), module.getVersion());
    }

    return modules;
  }

  /**
   * @return the current external token.
   */
  public String getExternalToken() {
    // Returns "" when no token has been stored.
    return com.selbero.azimov.services.SyncPrefs.getExternalPrefs()
        .getString("external_token", "");
  }

  /**
   * @return the current external user id.
   */
  public String getExternalUserId() {
    return com.selbero.azimov.services.SyncPrefs.getExternalPrefs()
        .getString("external_user_id", "");
  }

  /**
   * Create a default row item provider
   */
  public RowItem createDefaultProvider() {
    return new RowItemImpl();
  }

  /**
   * Retrieve a optional component.
   */
  public final <T extends Feature> T getProvider(Class<T> clazz) {
    // The provider must be registered, or this throws before any initializer runs.
    T p = requireInstance(clazz, this.providers.get(clazz));
    synchronized (providerInitializers) {
      PayloadRunnable<Feature> initializer = (PayloadRunnable<Feature>) providerInitializers.get(clazz);
      if (initializer != null) {
        initializer.setPayload(p);
        // Runs synchronously on the caller's thread, under the lock, on the first request only. If
        // run() throws, the entry is not removed, so the next call retries it.
        initializer.run();
        providerInitializers.remove(clazz);
      }

      return p;
    }
  }

  /**
   * @return the default helper object.
   */
  public GeneralHelper createDefaultHelper() {
    return new DefaultGeneralHelper();
  }

  /**
   * @return the legacy helper.
   */
  @Deprecated
  public FeatureGate createLegacyHelper() {
    return new LegacyHelperImpl();
  }

  /**
   * Override this method to supply a custom url resolver.
   */
  public UrlResolver createUrlResolver() {
    return new UrlResolver();
  }

  /**
   * Start any optional components.
   */
  public void startLazyInitializers() {
    // Lazy initializers start here only when these settings report isEnabled() as false.
    if (!getProvider(SettingsProvider.class).getSettings().isEnabled()) {
      // getAndSet lets only the first caller, across threads, run the lazy pass. Later calls do
      // nothing.
      if (!started.getAndSet(true)) {
        runLazyInitializers();
      }
    }
  }

  /**
   * Call to run all initialization tasks.
   */
  public void startup() {
    // Order matters. Components get onReady before their eager initializers start.
    // persistProviders needs NavigationComponent. The detail registration and the lazy pass come
    // last.
    createNotificationChannel();
    initComponents();
    runEagerInitializers();
    persistProviders();
    onStartup();
    scheduleRefresh();
    startLazyInitializers();
  }

  /**
   * Register component.
   */
  protected final void registerComponent(Class<? extends Payload> clazz, Payload p) {
    // A later registration for the same class replaces the earlier one, so later modules override
    // earlier ones.
    this.components.put(clazz, p);
  }

  /**
   * Register the components of all modules.
   */
  protected void registerModuleComponents() {
    for (ModuleDescriptor module : modules) {
      ComponentBundle[] components = module.getComponents();

      if (components != null) {
        for (ComponentBundle cc : components) {
          // The key is the Java class of the bundle's Kotlin class. A component that is not a
          // Payload fails this cast with ClassCastException.
          registerComponent(kotlin.jvm.JvmClassMappingKt.getJavaClass(cc.getKClass()),
              (Payload) cc.getComponent());
          PayloadRunnable ci = cc.getLazyInitializer();
          if (ci != null) {
            registerComponentInitializer(kotlin.jvm.JvmClassMappingKt.getJavaClass(cc.getKClass()),ci);
          }
        }
      }
    }
  }

  /**
   * Configure custom preferences. Parent method should be called to include default preferences.
   */
  protected void configurePreferences(Settings preferences) {
    // Overrides must call super to keep ContextSettings registered.
    preferences.register(new ContextSettings(mContext));
  }

  /**
   * @return create preferences
   */
  protected Settings createPreferences() {
    // Called from the constructor before any module is registered.
    return new DefaultSettings(
        AppExecutors.getCrashExecutor());
  }

  /**
   * Register a cursor function for detailed list columns.
   */
  protected void registerCursorFunctions(DetailSectionRegistry sections) {
    // Walks modules in registration order, so sections are registered Core first, then Extension.
    for (ModuleDescriptor module : modules) {
      Map<String, kotlin.jvm.functions.Function3<Cursor, TabHost, DataObject, CursorItem>>
          cursorHandlers = module.getCursorHandlers();
      if (cursorHandlers != null) {
        for (Map.Entry<String, kotlin.jvm.functions.Function3<Cursor, TabHost, DataObject, CursorItem>> e :
            cursorHandlers.entrySet()) {
          sections.registerSection(e.getKey(), e.getValue());
        }
      }
    }
  }

  /**
   * Run a runnable task; the loader is not used by default.
   */
  public void runWithLoader(Runnable task, Loader loader) {
    // The loader is ignored, and the task runs synchronously on the caller's thread.
    task.run();
  }

  /**
   * Register a new module.
   */
  protected final void registerModule(ModuleDescriptor module) {
    modules.add(module);
    // For example, module "Core" with version "1.2" stores core_module_version = "1.2".
    preferences.setValue(module.getModuleName().toLowerCase() + "_module_version",
        module.getVersion());
    LogUtil.logInfo(TAG, "Registered " + module.getModuleName() + " (" + module.getVersion() + ")");
  }

  /**
   * Register the default modules.
   */
  protected void registerDefaultModules() {
    // ExtensionModule is registered after CoreModule, so its components and providers replace
    // Core's under the same class key.
    registerModule(new CoreModule(mContext, this));
    registerModule(new ExtensionModule(mContext, this));
  }

  /**
   * @return the default state resolver.
   */
  public StateResolver getDefaultRepository() {
    return StateResolverFactory.create();
  }

  /**
   * Register an optional component.
   *
   * @param clazz   the interface.
   * @param feature the implementation.
   */
  protected final void registerProvider(Class<? extends Feature> clazz, Feature feature) {
    // A later registration for the same class replaces the earlier one.
    this.providers.put(clazz, feature);
  }

  /**
   * Retrieve a base component.
   */
  public final <T extends Payload> T getComponent(Class<T> clazz) {
    return requireInstance(clazz, components.get(clazz));
  }

  /**
   * Create the default service.
   *
   * @return the default service implementation.
   */
  public AttendeeApi createDefaultService() {
    return new BaseAuthService();
  }

  /**
   * Register the optional components of all modules.
   */
  protected void registerProviders() {
    for (ModuleDescriptor module : modules) {
      ComponentBundle[] components = module.getExtraComponents();
      if (components != null) {
        for (ComponentBundle cc : components) {
          // An extra component that is not a Feature fails this cast with ClassCastException.
          registerProvider(kotlin.jvm.JvmClassMappingKt.getJavaClass(cc.getKClass()),
              (Feature) cc.getComponent());
          PayloadRunnable ci = cc.getLazyInitializer();
          if (ci != null) {
            registerProviderInitializer(kotlin.jvm.JvmClassMappingKt.getJavaClass(cc.getKClass()), ci);
          }
        }
      }
    }
  }

  /**
   * Create a default barcode reader.
   *
   * @return the barcode reader implementation.
   */
  public BarcodeReader createBarcodeReader() {
    return new BarcodeReaderImpl();
  }

  /**
   * Register a component initializer.
   */
  protected final <T extends Payload>
  void registerComponentInitializer(Class<T> clazz, PayloadRunnable<T> pi) {
    // Replaces any earlier initializer for the same class.
    this.componentInitializers.put(clazz, pi);
  }

  /**
   * Create the main fragment.
   */
  public androidx.fragment.app.DialogFragment createFragment(NavigationRequest request) {
    NavigationFragment wrapper = new NavigationFragment();
    Bundle args = new Bundle();
    // The request travels to the fragment inside its arguments Bundle.
    NavigationArgs.putRequest(request, args);
    wrapper.setArguments(args);
    return wrapper;
  }

  /**
   * Register a provider initializer.
   */
  protected final <T extends Feature>
  void registerProviderInitializer(Class<T> clazz, PayloadRunnable<T> pi) {
    // Replaces any earlier initializer for the same class.
    this.providerInitializers.put(clazz, pi);
  }

  /**
   * @return the map of preferences.
   */
  public final Settings getPreferences() {
    return this.preferences;
  }

  /**
   * Create a default list of activity handlers.
   */
  public Collection<Lifecycle> createActivityHandlers(Activity activity) {
    // The returned list is immutable. Callers that need to add handlers must copy it.
    return Collections.<Lifecycle>singletonList(new AttendeeLogoutHandler(activity));
  }

  /**
   * Create an adapter for handling onClick events.
   */
  public EventAdapter createClickHandler(androidx.fragment.app.FragmentActivity activity,
      View.OnClickListener eventHandler) {
    return new PastEventCursorAdapter(activity, eventHandler);
  }

  /**
   * create a data store instance
   *
   * @return the default storage instance.
   */
  public DocumentService createDefaultStore() {
    return new DocumentService();
  }

  /**
   * create a shared cursor adapter (useful for the list views in the app)
   */
  public EventAdapter createCursorAdapter(androidx.fragment.app.FragmentActivity activity, Cursor cursor,
      View.OnClickListener clickListener) {
    return new EventAdapter(activity, cursor, clickListener);
  }

  /**
   * create a list adapter
   */
  public EventAdapter createListAdapter(androidx.fragment.app.FragmentActivity activity, View.OnClickListener clickListener) {
    return new VenueAdapter(activity, clickListener);
  }

  /**
   * Create the row factory implementation.
   *
   * @return the default row factory.
   */
  public RowFactory createPlatformHelper() {
    // Picks the row factory once per call, based on PlatformCheck.
    if (new PlatformCheck().isSupported()) {
      return new ModernRowFactory();
    } else {
      return new LegacyRowFactory();
    }
  }

  /**
   * Create the default ranking function.
   */
  public RankingFunction createDefaultPreferences() {
    return new DefaultRankingFunction();
  }

  /**
   * create the favorite sync api
   */
  public FavoriteSyncApi getFavoriteSyncApi() {
    return new FavoriteSyncApi();
  }

  public com.selbero.azimov.favorites.FavoriteFactory getFavoriteFactory() {
    return new com.selbero.azimov.favorites.FavoriteFactory();
  }

  public app.core.proxy.guard.ProxyRequestGuard getRequestGuard() {
    return new app.core.proxy.guard.ProxyRequestGuard();
  }

  /**
   * create the default cursor item
   */
  public EventAdapter createCursorItem(androidx.fragment.app.FragmentActivity activity, Cursor cursor,
      View.OnClickListener clickListener) {
    return new RegistrationVenueAdapter(activity, cursor, clickListener);
  }

  /**
   * Create the default main fragment.
   */
  public Fragment createMainFragment() {
    return new EventListFragment();
  }

  /**
   * create the default fragment instance.
   */
  public FeedbackListFragment createDefaultScreen() {
    return new FeedbackListFragment();
  }

  /**
   * create a tracker instance
   */
  public FeedbackSyncApi getDefaultTracker() {
    return FeedbackSyncApi.getInstance();
  }

  /**
   * Create the page cursor adapter item.
   */
  public EventAdapter createPageItem(androidx.fragment.app.FragmentActivity activity, DataObject container,
      View.OnClickListener clickListener) {
    return new EventAdapter2(activity, container, clickListener);
  }

  /**
   * create a default model view instance
   */
  public DateCellRenderer getMeetingListItem(Meeting meeting, androidx.fragment.app.FragmentActivity activity) {
    return new FavoriteListItem(meeting, activity);
  }

  /* -- OPTIONAL -- */

  /**
   * @return create an optional manager
   */
  public ServiceProvider createOptionalManager() {
    // Returns null unless overridden; callers must handle null.
    return null;
  }

  /**
   * create a service instance
   */
  public RegistrationRequest createOptionalService() {
    // Returns null unless overridden; callers must handle null.
    return null;
  }

  /**
   * create an optional status handler
   */
  public StatusDisplay createOptionalHandler(Context context, Event event) {
    // Returns null unless overridden; callers must handle null.
    return null;
  }

  /* -- EVENTS -- */

  /**
   * Hook to override for prep before running start up jobs.
   */
  protected void onPrepare() {
    // prepare any components before startup
  }

  /**
   * Hook to override for post-init.
   */
  protected void onInitialized() {
    // called when the product is constructed but before startjobs
  }

  /**
   * Post start up jobs.
   */
  protected void onStartup() {
    // performs any additional start up jobs
  }

  /**
   * Called when the app is ready.
   */
  protected void onReady() {
  }

}
