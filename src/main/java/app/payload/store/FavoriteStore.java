/*
 * Writes event and attendee favorites for the current profile into the database and then announces
 * the changed events on the main-thread bus. saveFavorites drops records that have no positive
 * serial and records that are older than the stored row. It then upserts the rest in one
 * transaction, sets or cancels reminders, and can deactivate every other active favorite.
 * buildValues and applySyncState shape each EventFavorites row, and the provider code picks which
 * synchronised columns are written. The profile id is read once at construction and scopes every
 * EventFavorites query, while getNameById and getIdByName convert between local serials and
 * original identifiers for each item type.
 */
package app.payload.store;

import android.content.ContentValues;
import android.database.Cursor;

import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.ProductManager;

import com.selbero.azimov.Controller;
import com.selbero.azimov.agenda.AgendaUtil;
import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.events.ModelGroup;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.userdata.ActivityRecord;
import com.selbero.azimov.model.userdata.AttendeeFavorites;
import com.selbero.azimov.model.userdata.DatabaseHelper;
import com.selbero.azimov.model.userdata.EventFavorites;
import com.selbero.azimov.services.FavoriteSyncApi.ItemType;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class FavoriteStore {
    /**
     * Options for saveFavorites; with includeOthers set, the saved records become the profile's
     * complete active set, because every other active favorite is deactivated.
     */
    public static class SyncOptions {
        public boolean includeOthers;
    }

    /**
     * Read once in the constructor; every EventFavorites query and write made through this
     * instance is filtered or stamped with it.
     */
    private final String profileId;
    /**
     * Not final because saveFavorites swaps in a fresh handle when it finds this one closed.
     */
    private SQLiteDatabase database;

    public FavoriteStore() {
        this.database = DatabaseHelper.getDatabase();
        this.profileId = ProductManager.getInstance().getComponent(AppInfoProvider.class).createAppInfo().getProfileId();
    }

    /**
     * Builds the full EventFavorites row for an insert or update; a null timestamp becomes the
     * current time formatted as UTC, and provider decides which synchronised columns are included.
     */
    private ContentValues buildValues(final long serial, final int active, final Date timestamp, final int provider) {
        final ContentValues values = new ContentValues();

        values.put("active", active);
        values.put("timestamp", DateUtil.formatUtcDateTime(timestamp != null ? timestamp : new Date()));
        values.put("serial", serial);
        values.put("pid", this.profileId);

        this.applySyncState(values, provider);

        return values;
    }

    /**
     * Provider 0 clears both flags, 1 sets synchronised and leaves synchronised_ext out, and 2
     * sets synchronised_ext and clears synchronised; any other value writes neither column, so an
     * update keeps what is stored.
     */
    private void applySyncState(final ContentValues values, final int provider) {
        switch (provider) {
            case 0:
                values.put("synchronised_ext", 0);
                values.put("synchronised", 0);
                break;
            case 1:
                values.put("synchronised", 1);
                break;
            case 2:
                values.put("synchronised_ext", 1);
                values.put("synchronised", 0);
                break;
        }
    }

    /**
     * Deactivate all favorites that are active and skip the given serials.
     *
     * @param keepSerials serials to leave untouched, may be null or empty
     * @return the serials that were deactivated
     */
    private List<Long> deactivateMissing(final String[] keepSerials, final int provider) {
        // The same where clause and arguments serve both the select and the update below, so the
        // returned serials are the rows being deactivated, apart from serial -1.
        final List<Long> serials = new ArrayList<>();
        final String table = "EventFavorites";
        String where = "pid=? AND active<>0";
        String[] values = new String[]{String.valueOf(this.profileId)};

        // With no kept serials, the clause matches every active favorite of the profile; otherwise
        // the argument array holds the profile id followed by each kept serial, so the placeholder
        // count must equal keepSerials.length.
        if (keepSerials != null && keepSerials.length > 0) {
            where += " AND serial NOT IN(" + UiUtils.buildPlaceholders(keepSerials.length) + ")";
            values = new String[keepSerials.length + 1];
            values[0] = String.valueOf(this.profileId);
            System.arraycopy(keepSerials, 0, values, 1, keepSerials.length);
        }

        // collect the active favorites whose serial is not in the kept serials
        try (Cursor cursor = database.query(table, new String[]{"serial"}, where, values, null, null, null, null)) {
            while (cursor.moveToNext()) {
                final long serial = cursor.getLong(0);

                // A row with serial -1 is still deactivated by the update but is not reported to
                // the caller.
                if (-1L != serial) {
                    serials.add(serial);
                }
            }
        }

        // Only active, timestamp and the provider's sync flags change; serial and pid stay as
        // stored.
        final ContentValues updateValues = new ContentValues();

        updateValues.put("active", 0);
        updateValues.put("timestamp", DateUtil.formatUtcDateTime(new Date()));

        this.applySyncState(updateValues, provider);

        this.database.update(table, updateValues, where, values);

        return serials;
    }

    /**
     * Inserts or updates the attendee favorite for serial under the current profile; unlike event
     * rows, favoriteId itself is stored in the column of the chosen provider rather than a plain
     * flag.
     */
    public void saveAttendeeFavorite(
            final long serial,
            final int favoriteId,
            final int active,
            final String timestamp,
            final int provider
    ) {
        // Reads the profile id afresh instead of using the field cached at construction.
        final String pid = ProductManager.getInstance().getComponent(AppInfoProvider.class).createAppInfo().getProfileId();
        final String id = String.valueOf(serial);
        final ContentValues values = new ContentValues();

        // Provider 1 puts favoriteId into synchronised, 2 puts it into synchronised_ext, and 0
        // clears both; any other provider returns before the database is touched.
        switch (provider) {
            case 0:
                values.put("synchronised", 0);
                values.put("synchronised_ext", 0);
                break;
            case 1:
                values.put("synchronised", favoriteId);
                values.put("synchronised_ext", 0);
                break;
            case 2:
                values.put("synchronised", 0);
                values.put("synchronised_ext", favoriteId);
                break;
            default:
                // unknown favorite provider
                return;
        }

        values.put("active", active);

        // A result of -1 is taken to mean no row yet, so a new row gets serial and pid but no
        // timestamp from here; otherwise the existing row is updated.
        long favId = AttendeeFavorites.getActive(Controller.getContext(), serial);
        if (favId == -1) {
            // add new favorite
            values.put("serial", id);
            values.put("pid", pid);

            DatabaseHelper.getDatabase().insert("AttendeeFavorites", null, values);
        } else {
            // update
            values.put("timestamp", (timestamp == null ? DateUtil.formatUtcDateTime(new Date()) : timestamp));

            // serial and pid are used only to find the row; a null timestamp was replaced by the
            // current UTC time just before.
            DatabaseHelper.getDatabase().update("AttendeeFavorites", values, "serial = ? AND pid = ?", new String[]{id, pid});
        }
    }

    /**
     * Maps a local serial to its original identifier for the given item type; a type not handled
     * here yields null.
     */
    public String getNameById(final ItemType type, final long id) {
        switch (type) {
            case event:
                return Event.getOriginalSerialOf(id);
            case index:
                return EventType.getOriginalSerial(id);
            case venue:
                return Venue.getOriginalSerial(id);
            case attendee:
                return Attendee.getOriginalSerial(id);
        }

        return null;
    }

    /**
     * Reverse of getNameById; a type not handled here yields -1.
     */
    public long getIdByName(final ItemType type, final String name) {
        switch (type) {
            case event:
                return Event.getSerialByName(name);
            case index:
                return EventType.getSerialByName(name);
            case venue:
                return Venue.findSerialByKey(name);
            case attendee:
                return Attendee.getSerialByOriginal(name);
        }

        return -1;
    }

    /**
     * Wraps the record in a new mutable list because saveFavorites removes entries from the list
     * it is given.
     */
    public void saveFavorite(final ActivityRecord<Event> record, final int provider, final SyncOptions options) {
        final List<ActivityRecord<Event>> records = new ArrayList<>();

        records.add(record);

        saveFavorites(records, provider, options);
    }

    /**
     * The caller's list is changed in place: records without a positive serial, and records older
     * than the stored row, are removed before anything is written.
     */
    public void saveFavorites(
            final List<ActivityRecord<Event>> records,
            final int provider,
            final SyncOptions options
    ) {
        final List<String> serials = new ArrayList<>();

        // An explicit iterator is used so entries can be removed safely while looping.
        for (Iterator<ActivityRecord<Event>> i = records.iterator(); i.hasNext(); ) {
            final DataObject item = i.next().item;

            // Serials of zero or below never reach the database; a record with serial -1, for
            // example, is simply removed.
            if (item.getSerial() > 0) {
                serials.add(String.valueOf(item.getSerial()));
            } else {
                // drop records without a valid serial
                i.remove();
            }
        }

        // Arguments line up with the where clause below: profile id first, then one entry per
        // remaining serial.
        final List<String> queryArgs = new ArrayList<>();

        queryArgs.add(String.valueOf(this.profileId));
        queryArgs.addAll(serials);

        Cursor cursor = null;

        try {
            // Refreshes the handle before querying so a closed database is not used.
            if (!database.isOpen()) {
                database = DatabaseHelper.getDatabase();
            }

            cursor = this.database.query(
                    "EventFavorites",
                    new String[]{
                            "serial",
                            "timestamp"
                    },
                    "pid=? AND serial in(" + Database.buildPlaceholders(serials.size()) + ")",
                    queryArgs.toArray(new String[0]),
                    null,
                    null,
                    null
            );

            // A stored row wins only when its timestamp is strictly after the record's date, and a
            // record with no date is compared with now. Example: stored 12:00 against a record
            // dated 11:00 drops the record, while equal times keep it. A stored timestamp that
            // cannot be parsed keeps every record.
            while (cursor.moveToNext()) {
                final long serial = cursor.getLong(0);
                final Date timestamp = DateUtil.parseUtcDateTime(cursor.getString(1));

                if (timestamp != null) {
                    // Scans the whole list, so duplicate records for the same serial are all
                    // removed together.
                    for (Iterator<ActivityRecord<Event>> i = records.iterator(); i.hasNext(); ) {
                        final ActivityRecord<Event> record = i.next();

                        if (record.item.getSerial() == serial && timestamp.after(record.date != null ? record.date : new Date())) {
                            // Remove this from the list as the one we have is more recent
                            i.remove();
                        }
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        final List<ModelGroup.Link> links = new ArrayList<>();

        try {
            // Sized after filtering, so it holds exactly one slot per record still being saved.
            final String[] ids = new String[records.size()];

            // All upserts, plus the optional deactivation, commit together; an exception before
            // setTransactionSuccessful makes endTransaction roll these database writes back.
            this.database.beginTransaction();

            int index = 0;

            for (final ActivityRecord<Event> record : records) {
                final Event item = record.item;
                final ContentValues values = this.buildValues(item.getSerial(), record.active, record.date, provider);

                // Insert is tried first; any SQLiteException from it is treated as an existing row
                // and answered with an update keyed on serial and profile id.
                try {
                    this.database.insertOrThrow("EventFavorites", null, values);
                } catch (final SQLiteException e) {
                    this.database.update("EventFavorites", values, "serial =? AND pid =?", new String[]{String.valueOf(item.getSerial()), this.profileId});
                }

                // Active records get the default reminder only when that value is positive;
                // inactive records have their reminders cancelled instead.
                if (record.active > 0) {
                    final int reminder = AgendaUtil.getDefaultReminder();

                    if (reminder > 0) {
                        EventFavorites.setReminder(item, reminder);
                    }
                } else {
                    EventFavorites.cancelReminders(item, true);
                }

                // Runs for every saved record, active or not, passing whether it is now active.
                EventFavorites.syncFavorite(item.getSerial(), record.active > 0);

                links.add(new ModelGroup.Link(item));

                // remember the saved serials so they are kept active below
                ids[index++] = String.valueOf(item.getSerial());
            }

            // Runs inside the same transaction. If every record was filtered out, ids is empty and
            // all active favorites of the profile are deactivated. Each deactivated serial is also
            // announced through a link to a new Event built from that serial.
            if (options != null && options.includeOthers) {
                // deactivate all other active favorites
                for (final Long serial : this.deactivateMissing(ids, provider)) {
                    links.add(new ModelGroup.Link(new Event(serial)));
                }
            }

            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        // Reached only when no exception escaped the transaction, and the event is posted only if
        // something was saved or deactivated; this store is passed along with the links.
        if (links.size() > 0) {
            MainThreadBus.post(new ModelGroup(links, this));
        }
    }
}
