package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.map.MapHostStandIn;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the program as the launcher does: the Application from the manifest, then the MAIN/LAUNCHER Activity.
 * Also the README's start command: prints what the screen shows and saves target/screenshots/launcher.png.
 * A deep link to open may be given with -Dstart.uri=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
  /** The server stand-in, started before the Application so that the app's HTTPS clients trust it. */
  @ClassRule public static final StandInServerRule SERVER = new StandInServerRule();

  @Test
  public void applicationStartsAndLauncherShowsItsScreen() throws Exception {
    assertTrue(RuntimeEnvironment.getApplication() instanceof Controller);
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
        .queryIntentActivities(launch, 0);
    assertEquals(Loader.class.getName(), found.get(0).activityInfo.name);
    String uri = System.getProperty("start.uri");
    if (uri != null && !uri.isEmpty()) {
      launch.setData(Uri.parse(uri));
    }
    launch.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
    // The emulated device has free storage (Robolectric's StatFs reports none until told).
    ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000);
    Activity activity;
    {
      activity = Robolectric.buildActivity(Loader.class, launch).setup().get();
      // Follows the activities the launch flow starts (terms, intro, main shell) while the loader works.
      for (int hop = 0; hop < 6; hop++) {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
          ShadowLooper.idleMainLooper();
          next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
          android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
          if (next == null && dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing()) {
            // No Play services here: the prompt's "continue" goes on as the user would.
            android.widget.Button go = ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_NEGATIVE);
            if (go != null && go.getText().toString().equals(activity.getString(StringIds.play_services_continue))) {
              go.performClick();
            }
          }
          if (next == null) {
            Thread.sleep(50);
          }
        }
        if (next == null || next.getComponent() == null) {
          break;
        }
        System.out.println("STARTED " + next.getComponent().getClassName());
        activity = Robolectric.buildActivity(
            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
      }
      // The shell opens its first screen (the route of the intent or the side menu's first item) in its panel.
      for (int i = 0; i < 200 && activity instanceof DualPanelActivity
          && ((DualPanelActivity) activity).getSupportFragmentManager().findFragmentById(ViewIds.screen1) == null; i++) {
        ShadowLooper.idleMainLooper();
        Thread.sleep(50);
      }
      // The shell's start-up update check ends (its action bar leaves the progress view for the title) before the shot.
      for (int i = 0; i < 600 && activity instanceof DualPanelActivity && ((DualPanelActivity) activity).getSupportActionBar() != null
          && (((DualPanelActivity) activity).getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM) != 0; i++) {
        ShadowLooper.idleMainLooper();
        Thread.sleep(50);
      }
      ShadowLooper.idleMainLooper();
    }
    assertTrue(activity.getClass().getName(), activity instanceof DualPanelActivity);
    androidx.fragment.app.Fragment shown = ((DualPanelActivity) activity).getSupportFragmentManager().findFragmentById(ViewIds.screen1);
    System.out.println("PANEL " + shown);
    View root = activity.getWindow().getDecorView();
    assertNotNull(root);
    List<String> texts = new ArrayList<>();
    collectTexts(root, texts);
    System.out.println("SCREEN " + activity.getClass().getName() + " texts=" + texts);
    if (!MapHostStandIn.INSTANCE.getMarkers().isEmpty()) { // the map renderer's stand-in draws nothing: what is on the map
      System.out.println("MAP markers=" + MapHostStandIn.INSTANCE.getMarkers().stream().map(MapHostStandIn.Pin::getTitle).collect(Collectors.toList()));
    }
    saveScreenshot(root);
  }

  private static void collectTexts(View view, List<String> out) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collectTexts(group.getChildAt(i), out);
      }
    }
  }

  private static void saveScreenshot(View root) throws Exception {
    if (root.getWidth() == 0 || root.getHeight() == 0) {
      return;
    }
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
    dir.mkdirs();
    try (FileOutputStream out = new FileOutputStream(new File(dir, "launcher.png"))) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
