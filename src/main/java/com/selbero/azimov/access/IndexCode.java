package com.selbero.azimov.access;

import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.model.DatabaseProvider;
import com.selbero.azimov.types.FavoriteStatus;

/**
 * The access condition of the index search: index entries (event_type rows) that the Allowed
 * table marks invisible are left out. There is no code when the database has no Allowed table.
 */
public class IndexCode {

    public boolean hasCode() {
        return Database.hasTable(DatabaseProvider.getDatabase(), "Allowed");
    }

    public String getCode() {
        return "event_type.serial NOT IN (SELECT id FROM Allowed WHERE allowed = "
                + FavoriteStatus.invisible.getColumnValue() + " AND type = 'event_type')";
    }
}
