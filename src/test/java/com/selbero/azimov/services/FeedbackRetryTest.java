/*
 * Saves one FavoriteSync answer and asks the default tracker to sync feedback. It pumps the main
 * looper until the callback reports, then checks that the send reported false and that the answer
 * is still unsynced with its JSON text unchanged.
 */
package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selbero.azimov.model.userdata.DataExtensions;
import com.selbero.azimov.model.userdata.FavoriteSync;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.component.shortcut.ProductManager;

/** Rule of job J1: an answer whose send fails (no server, nobody logged in) stays stored and pending for the next sync. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackRetryTest {

  @Test
  public void failedSendIsKeptForLater() throws Exception {
    FavoriteSync answer = new FavoriteSync("2", "e", 7, 3);
    answer.setAnswer(new JSONArray().put("5"));
    answer.save();
    AtomicReference<Boolean> result = new AtomicReference<>();
    ProductManager.getInstance().getDefaultTracker().syncFeedback(result::set);
    // This allows up to 800 rounds of 50 ms, about 40 s, and idles the main looper each round so a
    // callback posted there can run.
    for (int i = 0; i < 800 && result.get() == null; i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(50);
    }
    assertEquals(Boolean.FALSE, result.get());
    assertFalse(DataExtensions.isSynced("2", "e", 7, 3));
    assertEquals("[\"5\"]", DataExtensions.getAnswer("2", "e", 7, 3));
  }
}
