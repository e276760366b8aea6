/*
 * Loads every row of the beacon_action table into an in-memory map keyed by action serial, and
 * answers lookups from that map. Each load clears the map, then maps each cursor row onto a
 * BeaconActionBuilder, deriving the trigger type and converting second-based columns to
 * milliseconds. A database error is logged and ends the load, leaving only the rows read so far.
 * Lookups before any load return null.
 */
package app.beacon;

import android.database.Cursor;

import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.DbUtil;
import com.selbero.azimov.agenda.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Handles the data access for beacon action entities
 */

public class BeaconActionDAO {

    private static String TABLE_NAME = "beacon_action";
    /**
     * ConcurrentHashMap lets other threads read during a load, but they may see the map empty or
     * partly filled while it runs.
     */
    private final Map<String, BeaconAction> actions = new ConcurrentHashMap<>();


    /**
     * Order is positional: load reads indexes 0 to 16, so inserting or reordering an entry shifts
     * every field after it. The trigger_frequency entry is built by Database.columnOrDefault with
     * default "0".
     */
    private String[] getColumns() {
        String[] columns = {
                "serial",
                "message",
                "deep_link_url",
                "trigger_time_start",
                "trigger_time_stop",
                "on_departure",
                "on_arrival",
                "linger_seconds",
                "fallback_deep_link_url",
                "fallback_message",
                "background_mode",
                "in_range",
                "track_footfall",
                Database.columnOrDefault(TABLE_NAME, "trigger_frequency", "0", "trigger_frequency"),
                "trigger_min_rssi",
                "trigger_max_rssi",
                "description"
        };

        return columns;
    }

    public BeaconAction getAction(String serial) {
        return actions.get(serial);
    }

    public void load(SQLiteDatabase readableDb) {
        if (readableDb == null) {
            LogUtil.logDebug("BeaconActionDAO", "Database is null");
            return;
        }

        // Cleared before the query, so a failed query leaves the map empty rather than holding the
        // previous data.
        actions.clear();
        Cursor cursor = null;

        try {
            cursor = readableDb.query(TABLE_NAME, getColumns(), null, null, null, null, null);
            while (cursor.moveToNext()) {
                BeaconAction.BeaconActionBuilder builder = new BeaconAction.BeaconActionBuilder();

                builder.serial = cursor.getString(0);
                builder.message = cursor.getString(1);
                builder.deepLinkUrl = cursor.getString(2);

                builder.timeStart =
                        cursor.isNull(3) ? null : DateUtil.parseUtcDateTime(cursor.getString(3));

                builder.timeStop =
                        cursor.isNull(4) ? null : DateUtil.parseUtcDateTime(cursor.getString(4));

                // Null or zero reads as false; any non-zero integer reads as true.
                final boolean isDeparture = !cursor.isNull(5) && cursor.getInt(5) != 0;
                final boolean isArrival = !cursor.isNull(6) && cursor.getInt(6) != 0;
                final long minDwellTimeMillis = cursor.getLong(7);

                // The linger value is still in seconds here. Precedence is a positive linger
                // value, then departure, then arrival; with none set triggerType stays null. For
                // example, linger 30 with on_departure 1 gives DWELL.
                if (minDwellTimeMillis > 0) {
                    builder.triggerType = TriggerType.DWELL;
                } else if (isDeparture) {
                    builder.triggerType = TriggerType.DEPARTURE;
                } else if (isArrival) {
                    builder.triggerType = TriggerType.ARRIVAL;
                }
                builder.fallbackDeepLinkUrl = cursor.getString(8);
                builder.fallbackMessage = cursor.getString(9);
                builder.backgroundModeEnabled = !cursor.isNull(10) && cursor.getInt(10) != 0;
                builder.inRange = !cursor.isNull(11) && cursor.getInt(11) != 0;
                builder.trackingFootFall = !cursor.isNull(12) && cursor.getInt(12) != 0;
                // Stored in seconds, so 60 becomes 60000 ms.
                builder.triggerFrequencyMillis = TimeUnit.SECONDS.toMillis(cursor.getLong(13));
                // Scaled from seconds to milliseconds, so 30 becomes 30000.
                builder.minDwellTimeMillis = minDwellTimeMillis * 1000;
                builder.rssi = cursor.getInt(14);
                int rssiMax = cursor.getInt(15);
                builder.description = cursor.getString(16);


                BeaconAction action = new BeaconAction(builder);
                // A duplicate serial replaces the action from the earlier row.
                actions.put(builder.serial, action);
            }
        } catch (SQLiteException e) {
            LogUtil.logDebugWithError("BeaconActionDAO", "loadFromDatabase", e);
        } finally {
            DbUtil.closeCursor(cursor);
        }
    }

}
