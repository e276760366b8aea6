package com.selbero.azimov;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import com.selbero.azimov.agenda.LogUtil;

import app.component.shortcut.ProductManager;

/**
 * The Application: one static holder of the app and its Context. onCreate initializes the settings and
 * starts the product (its modules and components) before the launcher Activity runs.
 */
public class Controller extends Application {

  private static Controller instance;

  private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    registerActivityLifecycleCallbacks(new CurrentActivityTracker());
    LogUtil.initLogging(this);
    Settings.initialize(this);
    ProductManager.startProduct(this);
    ProductManager.getInstance().startup();
  }

  public static Controller getInstance() {
    return instance;
  }

  public static Controller getAppInstance() {
    return instance;
  }

  public static Application getApplication() {
    return instance;
  }

  public static Context getAppContext() {
    return instance.getApplicationContext();
  }

  public static Context getContext() {
    return getAppContext();
  }

  /** The Context whose resources follow the current locale; the application's own. */
  public static Context getLocalizedContext() {
    return getAppContext();
  }

  /** The Context that carries the app's theme: the foreground Activity, else the application. */
  public static Context getThemeContext() {
    return getCurrentContext();
  }

  /** The foreground Activity, for dialogs; the application when none is shown. */
  public static Context getCurrentContext() {
    Activity activity = currentActivity.get();
    return activity != null ? activity : getAppContext();
  }

  private static final class CurrentActivityTracker implements ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
      currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
      if (currentActivity.get() == activity) {
        currentActivity = new WeakReference<>(null);
      }
    }
  }
}
