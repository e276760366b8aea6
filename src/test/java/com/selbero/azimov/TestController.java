package com.selbero.azimov;

import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.map.MapHostStandIn;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Robolectric starts this in place of the manifest's Controller (the "Test" + name convention): each test is a fresh
 * process start, so the once-per-process logging flag is cleared before Controller.onCreate runs again. As the device's
 * Play services would, it puts in the map renderer (its stand-in, stubs/) before the app starts.
 */
public class TestController extends Controller {
  private static final AtomicBoolean watching = new AtomicBoolean();

  @Override
  public void onCreate() {
    if (watching.compareAndSet(false, true)) {
      Thread watchdog = new Thread(TestController::endHungFork, "hung-fork-watchdog");
      watchdog.setDaemon(true);
      watchdog.start();
    }
    try {
      Field flag = LogUtil.class.getDeclaredField("loggingInitialized");
      flag.setAccessible(true);
      ((AtomicBoolean) flag.get(null)).set(false);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    MapHostStandIn.install(this);
    super.onCreate();
  }

  /**
   * Surefire's forkedProcessTimeoutInSeconds does not end a fork whose test is deadlocked, so CI would wait for its
   * own time limit: five minutes after a test class starts, this writes the stacks of the threads that run the app or
   * the test (the test's main thread and the blocked ones last) to target/hung-fork.txt, which .ci/run prints, and
   * ends the fork, which fails the build.
   */
  private static void endHungFork() {
    try {
      Thread.sleep(300_000);
    } catch (InterruptedException e) {
      return;
    }
    StringBuilder running = new StringBuilder();
    StringBuilder blocked = new StringBuilder();
    for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true)) {
      if (Arrays.stream(info.getStackTrace()).allMatch(frame -> frame.getClassName().matches("(java|jdk|sun)\\..*"))) {
        continue; // an idle pool thread
      }
      boolean stuck = info.getLockOwnerName() != null || info.getThreadName().endsWith("Main Thread");
      StringBuilder out = stuck ? blocked : running;
      out.append('"').append(info.getThreadName()).append("\" ").append(info.getThreadState());
      if (info.getLockOwnerName() != null) {
        out.append(" on ").append(info.getLockName()).append(" held by \"").append(info.getLockOwnerName()).append('"');
      }
      out.append('\n');
      for (StackTraceElement frame : info.getStackTrace()) {
        if (!frame.getClassName().startsWith("java.lang.invoke") && !frame.getMethodName().contains("$$robo$$")) {
          out.append("  at ").append(frame).append('\n');
        }
      }
    }
    try {
      Files.createDirectories(Path.of("target"));
      Files.writeString(Path.of("target", "hung-fork.txt"), running.append(blocked));
    } catch (IOException ignored) {
      // the fork ends all the same
    }
    Runtime.getRuntime().halt(1);
  }
}
