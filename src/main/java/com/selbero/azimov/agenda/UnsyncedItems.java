package com.selbero.azimov.agenda;

import android.database.Cursor;

import com.selbero.azimov.model.userdata.EventFavorites;

/**
 * Counts of session favorites not yet sent to the server (shown in the feedback block).
 */
public final class UnsyncedItems {

  private UnsyncedItems() {
  }

  public static int countSessions() {
    return count(EventFavorites.getUnsynchronised());
  }

  public static int countExternalSessions() {
    return count(EventFavorites.getUnsynchronisedExternal());
  }

  private static int count(Cursor cursor) {
    try {
      return cursor.getCount();
    } finally {
      cursor.close();
    }
  }
}
