package com.selbero.azimov.model;

import com.pritelor.database.schedule.DatabaseVersion;
import com.selbero.azimov.agenda.Database;

import app.component.shortcut.ProductManager;
import app.component2.AppComponentImpl;
import app.database.data.DatabaseHandle;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The schedule database that is open now (the schedule store of AppComponentImpl), as a
 * {@link Database}; null while none is open. Its callers know it by several names.
 */
public final class DatabaseProvider {

    private static Database current;

    private DatabaseProvider() {
    }

    private static AppComponentImpl component() {
        return ProductManager.getInstance().getComponent(AppComponentImpl.class);
    }

    private static DatabaseHandle handle() {
        return component().createScheduleStore().getCurrentDatabase();
    }

    public static synchronized Database getDatabase() {
        DatabaseHandle handle = handle();
        Object raw = handle == null ? null : handle.getRawDatabase();
        if (!(raw instanceof SQLiteDatabase)) {
            current = null;
        } else if (current == null || current.getDatabase() != raw) {
            // A new wrapper per opened file, so its schema cache never outlives the file.
            current = new Database((SQLiteDatabase) raw);
        }
        return current;
    }

    public static Database getInstance() {
        return getDatabase();
    }

    public static Database get() {
        return getDatabase();
    }

    public static Database getActiveDatabase() {
        return getDatabase();
    }

    public static boolean isReady() {
        return getDatabase() != null;
    }

    public static boolean isUpdating() {
        return component().getScheduleSyncManager().isUpdating();
    }

    /** The db_version of the open schedule database; 0 when none is open. */
    public static int getVersion() {
        DatabaseHandle handle = handle();
        Object version = handle == null ? null : handle.getOpenMode();
        return version instanceof DatabaseVersion ? (int) ((DatabaseVersion) version).getVersion() : 0;
    }
}
