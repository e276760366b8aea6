package com.selbero.azimov;

import com.selbero.azimov.agenda.LogUtil;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Robolectric starts this in place of the manifest's Controller (the "Test" + name convention): each test is a fresh
 * process start, so the once-per-process logging flag is cleared before Controller.onCreate runs again.
 */
public class TestController extends Controller {

  @Override
  public void onCreate() {
    try {
      Field flag = LogUtil.class.getDeclaredField("loggingInitialized");
      flag.setAccessible(true);
      ((AtomicBoolean) flag.get(null)).set(false);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    super.onCreate();
  }
}
