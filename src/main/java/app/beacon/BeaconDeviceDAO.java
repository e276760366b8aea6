/*
 * Loads beacon devices from the beacon_device table into a map keyed by serial. Each row is
 * wrapped as a DefaultBeaconGroup that holds a reference to the shared repository. Lookups work by
 * serial through the map key, or by original serial through a linear scan. On load the query
 * finishes first, and then the map is cleared and refilled under a lock.
 */
package app.beacon;

import android.database.Cursor;

import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.DbUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Handles loading and saving beacon entities
 */

public class BeaconDeviceDAO {

    private final BeaconRepository repository;
    private final Map<String, BeaconDevice> devicesBySerial = new ConcurrentHashMap<>();


    protected BeaconDeviceDAO(BeaconRepository repository) {
        this.repository = repository;
    }



    /**
     * The selection argument is passed as the table name, with no WHERE clause, so every row is
     * returned. Columns are read by positions 0 to 4 in getColumns order. A database error is
     * logged, and the rows read before it are still returned.
     */
    private List<BeaconDevice> queryDevices(SQLiteDatabase readableDb,
                                            String[] reqColumns, String selection) {

        List<BeaconDevice> beaconDevices = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = readableDb.query(selection, reqColumns, null, null, null, null, null);

            while (cursor.moveToNext()) {
                String serial = cursor.getString(0);
                String major = cursor.getString(1);
                String minor = cursor.getString(2);
                String label = cursor.getString(3);
                String originalSerial = cursor.getString(4);
                beaconDevices.add(new DefaultBeaconGroup(
                        repository, serial, major, minor, label, originalSerial));
            }
        } catch (SQLiteException e) {
            LogUtil.logDebugWithError("BeaconDAO", "getBeaconDevicesFromCursor", e);
        } finally {
            DbUtil.closeCursor(cursor);
        }

        return beaconDevices;
    }

    /**
     * original_serial is requested through Database.columnOrDefault with default "-1". It must
     * stay last because queryDevices reads it at index 4.
     */
    private String[] getColumns() {
        String[] columns = {
                "serial",
                "major",
                "minor",
                "label",
                Database.columnOrDefault("beacon_device", "original_serial", "-1", "original_serial")
        };

        return columns;
    }

    /**
     * Compares against getOriginalSerial rather than the map key, scanning every device. It
     * returns the first match in map iteration order, and null for a null or empty identifier.
     */
    public BeaconDevice findByIdentifier(String identifier) {
        if (UiUtils.isNotEmpty(identifier)) {
            for (Map.Entry<String, BeaconDevice> entry : devicesBySerial.entrySet()) {
                BeaconDevice device = entry.getValue();

                if (identifier.equals(device.getOriginalSerial())) {
                    return device;
                }
            }
        }

        // Not found
        return null;
    }

    public BeaconDevice getDevice(String serial) {
        return devicesBySerial.get(serial);
    }

    public void load(SQLiteDatabase readableDb) {
        if (readableDb == null) {
            LogUtil.logDebug("BeaconDAO", "Database is null");
            return;
        }

        // The query runs before the lock is taken, so readers keep seeing the old map until the
        // swap begins.
        List<BeaconDevice> beaconDevices = queryDevices(readableDb, getColumns(), "beacon_device");

        // Clearing and refilling under the lock keeps concurrent load calls from interleaving.
        // getDevice and findByIdentifier take no lock and may see the map empty mid-refill.
        synchronized (devicesBySerial) {
            devicesBySerial.clear();

            for (BeaconDevice device : beaconDevices) {
                // A duplicate serial keeps the device from the last row.
                devicesBySerial.put(device.getSerial(), device);
            }
        }
    }

}
