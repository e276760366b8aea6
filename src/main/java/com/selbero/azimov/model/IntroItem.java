/*
 * Loads onboarding intro screens from an optional intro table and decides which ones to show. Rows
 * pass SQL filters for page, platform, time window and known type, are mapped onto objects by
 * bindCursor and are then screened in order. The screening uses a per-serial "shown" preference
 * and the live state checked by IntroType.isEnabled. columns(), introQuery and bindCursor share
 * one column order, and optional columns are replaced by default values when the table lacks them.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.RestrictionChecker;

import app.beacon.BeaconServiceConfig;
import app.component.shortcut.ProductManager;
import app.config.SemanticStrings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

public class IntroItem extends DataObject implements Serializable {

    public enum IntroType {

        PLAIN,
        LOGIN,
        ATTENDEES_OPTIN,
        IMPORT_LINKEDIN,
        IBEACON,
        ACTIVATE_BADGE,
        LOCATION;

        private boolean isLoggedIn() {
            return AttendeeApi.getInstance().hasAttendee();
        }

        public boolean isEnabled() {
            // LOGIN is enabled only while no attendee is signed in, and most other types need a
            // signed-in attendee plus their own condition. PLAIN and LOCATION fall to the default
            // and are always enabled.
            switch (this) {
                case LOGIN:
                    return !AttendeeApi.getInstance().hasAttendee();
                case ATTENDEES_OPTIN:
                    // Requires a signed-in attendee, a restriction on the attendee list, and a
                    // hidden profile.
                    return isLoggedIn() && RestrictionChecker.getInstance().isRestrictedFor(RestrictionChecker.RestrictionKey.attendee_list)
                            && AttendeeApi.getInstance().isProfileHidden();
                case IMPORT_LINKEDIN:
                    return isLoggedIn() && AttendeeApi.getInstance().isAttendeeListEnabled();
                case IBEACON: {
                    // Enabled state comes from the beacon service component supplied by
                    // ProductManager.
                    BeaconServiceConfig component = ProductManager.getInstance().getComponent(BeaconServiceConfig.class);
                    return component.getBeaconServiceManager().isEnabled();
                }
                case ACTIVATE_BADGE:
                    return isLoggedIn() && AttendeeApi.getInstance().isRegistrationRequired();
                default:
                    return true;
            }
        }

    }

    public enum IntroPage {
        STARTUP
    }

    public static boolean hasMandatoryLoginIntro() {
        IntroItem loginIntro = findByType(IntroType.LOGIN);
        return loginIntro != null && loginIntro.isMandatory();
    }

    /**
     * Clears the "has been shown" preference for the mandatory login intro,
     * allowing it to be shown again.
     */
    public static void markLoginIntroShown() {
        IntroItem loginIntro = findByType(IntroType.LOGIN);
        if (loginIntro != null && loginIntro.isMandatory()) {
            // Removes the same per-serial key that hasBeenShown reads, so loadForPage can include
            // this intro again.
            UserPreferences.getDefault().remove("PREF_KEY_HAS_BEEN_SHOWN_" + loginIntro.getSerial());
        }
    }

    private boolean mandatory;
    private int sortOrder;
    private String actionSkip;

    private IntroType type;
    private String description2;
    private String actionText;
    private String actionUrl;
    private String backgroundUrl;
    private IntroPage page;

    /**
     * readRow hands off to bindCursor, so this select list must keep the same order as columns();
     * optional columns are replaced with defaults when the table lacks them.
     */
    protected static ObjectHydrator introQuery =
            new ObjectHydrator("SELECT type, title, desc, action_text, action_url, picture_url, bg_url, page, serial, " +
                    "" + Database.columnOrDefault("intro", "mandatory", "0", "mandatory") + ", "
                    + "" + Database.columnOrDefault("intro", "action_skip", "''", "action_skip") + ", "
                    + "" + Database.columnOrDefault("intro", "sort_order", "1", "sort_order") + " "
                    + "FROM intro WHERE serial = ?1") {

                @Override
                protected void readRow(DataObject record, Cursor cursor) throws SQLException {
                    IntroItem intro = (IntroItem) record;
                    bindCursor(intro, cursor);
                }

            };

    public static List<IntroItem> loadForPage(IntroPage page) {
        List<IntroItem> introList = new ArrayList<>();
        Database db = DatabaseProvider.getDatabase();
        if (db != null && Database.tableExists(db, "intro")) {
            // The page name is lowercased to match stored values, e.g. STARTUP becomes "startup";
            // rows come back in sort_order.
            try (Cursor cursor = db.query("intro", columns(), "page=?" + extraFilter(), new String[]{page.name().toLowerCase(Locale.US)},
                    null, null, "sort_order")) {
                while (cursor.moveToNext()) {
                    IntroItem newIntro = new IntroItem();
                    bindCursor(newIntro, cursor);
                    // Intros already shown are dropped. Only the first intro kept must have an
                    // enabled type; once the list is non-empty, later ones are added whatever
                    // their type's state. For example, rows LOGIN (signed in, so disabled), PLAIN
                    // and IBEACON (disabled) give PLAIN and IBEACON.
                    if (!newIntro.hasBeenShown() && (!introList.isEmpty() || newIntro.getType().isEnabled())) {
                        introList.add(newIntro);
                    }
                }
            } catch (SQLException e) {
                LogUtil.logVerbose("com.selbero.azimov.model.Intro", "Unable to load intros for page, " + page.name() + ": " + e.getMessage());
            }
            // A query error still returns the list built so far, which is mutable; a missing
            // database or table returns an immutable empty list.
            return introList;
        }
        return Collections.emptyList();
    }

    public static IntroItem findByType(IntroType type) {
        IntroItem found = null;
        final Database db = DatabaseProvider.getDatabase();
        if (db == null || !Database.tableExists(db, "intro")) {
            return null;
        }
        String extra = "";
        // Only the platform filter is applied here, with no time window or type check, and the
        // first row of that type is returned in no set order.
        if (Database.hasColumn("intro", "platform")) {
            extra = " AND (platform IS NULL OR platform = '' OR platform = 'android')";
        }
        final Cursor cursor = db.query("intro", columns(), "type=?" + extra, new String[]{type.name().toLowerCase(Locale.US)}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                found = new IntroItem();
                bindCursor(found, cursor);
            }
            cursor.close();
        }
        return found;
    }

    private static void bindCursor(IntroItem intro, Cursor cursor) {
        try {
            // An unknown type string is logged and leaves type null.
            intro.type = IntroType.valueOf(cursor.getString(0).toUpperCase(Locale.US));
        } catch (IllegalArgumentException eEx) {
            LogUtil.logDebugWithError("com.selbero.azimov.model.Intro", "bindCursor", eEx);
        }
        intro.name = cursor.getString(1);
        intro.description2 = cursor.getString(2);
        intro.actionText = cursor.getString(3);
        intro.actionUrl = cursor.getString(4);
        // The inherited description field holds picture_url; the desc column goes into
        // description2, which getDescription returns.
        intro.description = cursor.getString(5);
        intro.backgroundUrl = cursor.getString(6);
        try {
            intro.page = IntroPage.valueOf(cursor.getString(7).toUpperCase(Locale.US));
        } catch (IllegalArgumentException introEx) {
            LogUtil.logDebugWithError("com.selbero.azimov.model.Intro", "bindCursor", introEx);
        }
        intro.serial = cursor.getInt(8);
        // Only the exact value 1 marks an intro as mandatory.
        intro.mandatory = cursor.getInt(9) == 1;
        intro.actionSkip = cursor.getString(10);
        intro.sortOrder = cursor.getInt(11);
        applyDefaults(intro);
        // Defaults are applied first, then the object is flagged loaded so it already holds its
        // full field set.
        intro.loaded = true;
    }

    /**
     * Returns the column list for intro queries; optional columns fall back
     * to default values.
     */
    public static String[] columns() {
        // Positions here must match the indexes read in bindCursor, from type at 0 to sort_order
        // at 11.
        return new String[]{
                "type", "title", "desc", "action_text", "action_url", "picture_url", "bg_url", "page", "serial",
                Database.columnOrDefault("intro", "mandatory", "0", "mandatory"),
                Database.columnOrDefault("intro", "action_skip", "''", "action_skip"),
                Database.columnOrDefault("intro", "sort_order", "1", "sort_order")
        };
    }

    private static String typeNamesSql() {
        StringBuilder sbt = new StringBuilder();
        for (IntroType type : EnumSet.allOf(IntroType.class)) {
            // A comma is added before every name except the first, giving e.g.
            // 'plain','login',…,'location'.
            if (!sbt.toString().equals("")) {
                sbt.append(",");
            }
            sbt.append("'");
            sbt.append(type.name().toLowerCase(Locale.US));
            sbt.append("'");
        }
        return sbt.toString();
    }

    private static String extraFilter() {
        String sql = "";
        if (Database.hasColumn("intro", "platform")) {
            sql += " AND (platform IS NULL OR platform = '' OR platform = 'android')";
        }
        if (Database.hasColumn("intro", "time_start") && Database.hasColumn("intro", "time_stop")) {
            // Empty or null times leave that side of the window open; otherwise the row must fall
            // between time_start and time_stop relative to datetime('now').
            sql += " AND (time_start IS NULL OR time_start = '' OR time_start <= datetime('now'))"
                    + " AND (time_stop IS NULL OR time_stop = '' OR time_stop >= datetime('now'))";
        }
        // Only show intros whose type is in the current enum set
        sql += " AND type IN (" + typeNamesSql() + ")";
        return sql;
    }

    /**
     * Applies fallback labels when the action text or skip label is empty.
     */
    private static void applyDefaults(IntroItem intro) {
        if (TextUtils.isEmpty(intro.actionText)) intro.actionText = SemanticStrings.buttonIntroNext();
        if (TextUtils.isEmpty(intro.actionSkip)) intro.actionSkip = SemanticStrings.introButtonNext();
    }

    public String getActionSkip() {
        return this.actionSkip;
    }

    public String getActionText() {
        return actionText;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    /**
     * Returns the desc column, not the inherited description field, which holds the picture URL.
     */
    public String getDescription() {
        return description2;
    }

    public IntroType getType() {
        return type;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean hasBeenShown() {
        // The shown flag is stored per serial, so it carries over between launches; markShown sets
        // it and markLoginIntroShown removes it.
        return UserPreferences.getDefault().getBoolean("PREF_KEY_HAS_BEEN_SHOWN_" + getSerial(), false);
    }

    public void markShown() {
        UserPreferences.getDefault().putBoolean("PREF_KEY_HAS_BEEN_SHOWN_" + getSerial(), true);
    }

    @Override
    protected void loadData() {
        introQuery.hydrate2(this);
    }

    @Override
    public String getTableName() {
        return "intro";
    }

}
