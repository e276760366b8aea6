/*
 * Builds two in-memory indexes from the beacon_device_beacon_action_links table: the actions for
 * each device value and the devices for each action serial. Rows are resolved through the action
 * and device DAOs obtained from the repository, so those must be loaded first, as
 * BeaconRepository.onCacheCleared does. A serial that does not resolve still leaves an empty set
 * under its key. Both indexes are cleared at the start of every load.
 */
package app.beacon;

import android.database.Cursor;

import com.selbero.azimov.agenda.DbUtil;
import com.selbero.azimov.agenda.LogUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Handles the data access for beacon entities
 */

public class BeaconLinkDAO {

    /**
     * Used as the column list of the link query: index 0 holds the action serial and index 1 the
     * device value.
     */
    private final static String[] TABLE_NAMES = {"beacon_action", "beacon_device"};
    private final BeaconRepository repository;
    // devices linked to each action serial, and actions linked to each device serial
    private Map<String, Set<BeaconDevice>> devicesByAction = new ConcurrentHashMap<>();
    private Map<String, Set<BeaconAction>> actionsByDevice = new ConcurrentHashMap<>();

    protected BeaconLinkDAO(BeaconRepository beaconRepository) {
        this.repository = beaconRepository;
    }

    public Set<BeaconAction> getActionsForDevice(String deviceSerial) {
        final Set<BeaconAction> actions = actionsByDevice.get(deviceSerial);
        // A device with no links gets a fresh empty set. Otherwise the stored set itself is
        // returned, so changes made by the caller alter the index.
        return (actions == null) ? new HashSet<>() : actions;
    }

    public void load(SQLiteDatabase readableDb) {
        if (readableDb == null) {
            LogUtil.logDebug("BeaconLinkDAO", "Database is null");
            return;
        }
        devicesByAction.clear();
        actionsByDevice.clear();
        Cursor cursor = null;

        BeaconActionDAO beaconActionDAO = repository.getActionDao();
        BeaconDeviceDAO beaconDeviceDAO = repository.getDeviceDao();

        try {
            cursor = readableDb.query("beacon_device_beacon_action_links", TABLE_NAMES, null, null, null, null, null);
            while (cursor.moveToNext()) {

                final String deviceSerial = cursor.getString(1);
                final String actionSerial = cursor.getString(0);

                // The device key gets an entry even when the action does not resolve, so an
                // unmatched link still records an empty set.
                Set<BeaconAction> beaconActions = actionsByDevice.get(deviceSerial);
                beaconActions = (beaconActions != null) ? beaconActions : new HashSet<>();

                BeaconAction action = beaconActionDAO.getAction(actionSerial);
                if (action != null) {
                    beaconActions.add(action);
                }

                actionsByDevice.put(deviceSerial, beaconActions);

                // put the devices

                Set<BeaconDevice> beaconDevices = devicesByAction.get(actionSerial);
                beaconDevices = (beaconDevices != null) ? beaconDevices : new HashSet<>();

                // The link's device value is matched against each device's original serial, not
                // its map serial, and actionsByDevice is keyed by that same value.
                BeaconDevice beaconDevice = beaconDeviceDAO.findByIdentifier(deviceSerial);

                if (beaconDevice != null) {
                    beaconDevices.add(beaconDevice);
                }

                devicesByAction.put(actionSerial, beaconDevices);

            }
        } catch (SQLiteException e) {
            LogUtil.logDebugWithError("BeaconLinkDAO", "loadFromDatabase", e);
        } finally {
            DbUtil.closeCursor(cursor);
        }
    }

}
