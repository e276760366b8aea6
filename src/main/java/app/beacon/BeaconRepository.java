/*
 * Owns the three beacon DAOs, creating each one lazily on first access, and reloads all of them
 * from the readable database whenever the model cache is cleared. The constructor registers the
 * instance as a cache listener, so every instance reloads on each clear.
 */
package app.beacon;

import com.selbero.azimov.model.DatabaseProvider;
import com.selbero.azimov.model.ModelCache;
import com.selbero.azimov.agenda.Database;

import net.sqlcipher.database.SQLiteDatabase;

public class BeaconRepository implements ModelCache.CacheListener {

    private BeaconActionDAO actionDao;
    private BeaconDeviceDAO deviceDao;
    private BeaconLinkDAO linkDao;

    public BeaconRepository() {
        ModelCache.addCacheListener(this);
    }

    public BeaconActionDAO getActionDao() {
        if (actionDao == null) {
            actionDao = new BeaconActionDAO();
        }

        return actionDao;
    }

    public BeaconDeviceDAO getDeviceDao() {
        if (deviceDao == null) {
            deviceDao = new BeaconDeviceDAO(this);
        }

        return deviceDao;
    }

    public BeaconLinkDAO getLinkDao() {
        if (linkDao == null) {
            linkDao = new BeaconLinkDAO(this);
        }

        return linkDao;
    }

    @Override
    public void onCacheCleared() {
        Database database = DatabaseProvider.getDatabase();
        // With no database nothing is reloaded, and the previously loaded data stays in place.
        if (database != null) {
            SQLiteDatabase db = database.getReadableDb();
            BeaconActionDAO beaconActionDAO = getActionDao();
            BeaconDeviceDAO beaconDeviceDAO = getDeviceDao();
            BeaconLinkDAO beaconLinkDAO = getLinkDao();

            // Order matters: the link DAO resolves serials through the action and device DAOs, so
            // those two are loaded first.
            beaconActionDAO.load(db);
            beaconDeviceDAO.load(db);
            beaconLinkDAO.load(db);
        }
    }

}
