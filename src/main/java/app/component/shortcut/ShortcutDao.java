/*
 * Reads the rows of the application_shortcut table into ShortcutItem objects. loadShortcuts builds
 * the SELECT through buildQuery, runs it on the held database and maps each cursor row to one
 * item, returning an empty list when the database is null or the table does not exist.
 */
package app.component.shortcut;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO reading the application shortcuts.
 */
public class ShortcutDao {

    /**
     * The database holding the shortcuts.
     */
    private final Database database;

    /**
     * @param db The database holding the shortcuts
     */
    public ShortcutDao(Database db) {
        this.database = db;
    }

    /**
     * Build the SQL query.
     */
    @NonNull
    private QueryBuilder buildQuery() {
        final QueryBuilder query = new QueryBuilder("SELECT ");

        query.append("serial, ");
        query.append("title, ");
        query.append("subtitle, ");
        query.append("picture_url, ");
        query.append("link_url");

        query.append(" FROM ");
        query.append("application_shortcut");
        // Rows are ordered by sort_order, then by title ignoring case, then by serial, so rows
        // with equal sort order and title still come back in a fixed order.
        query.append(" ORDER BY sort_order, title COLLATE NOCASE, serial");
        return query;
    }

    /**
     * Read the shortcuts
     */
    @NonNull
    public List<ShortcutItem> loadShortcuts() {
        List<ShortcutItem> arrayList = new ArrayList<>();

        // A null database or a missing table gives an empty list instead of a query error.
        if (this.database == null || !Database.tableExists(this.database, "application_shortcut")) {
            return arrayList;
        }

        final QueryBuilder query = this.buildQuery();

        final Cursor c = this.database.query(query);
        // Any exception while reading, including a missing column from getColumnIndexOrThrow, is
        // passed to LogUtil.logVerbose and the rows added so far are still returned; the finally
        // block closes the cursor in every case.
        try {
            final int columnSerial = c.getColumnIndexOrThrow("serial");
            final int columnTitle = c.getColumnIndexOrThrow("title");
            final int columnSubtitle = c.getColumnIndexOrThrow("subtitle");
            final int columnPictureUrl = c.getColumnIndexOrThrow("picture_url");
            final int columnLinkUrl = c.getColumnIndexOrThrow("link_url");

            while (c.moveToNext()) {
                arrayList.add(new ShortcutItem(
                    c.getLong(columnSerial),
                    c.getString(columnTitle),
                    c.getString(columnSubtitle),
                    c.getString(columnPictureUrl),
                    c.getString(columnLinkUrl)
                ));
            }
        } catch (Exception ex) {
            LogUtil.logVerbose("ApplicationShortcutDAO", "Error in getShortcuts");
        } finally {
            c.close();
        }
        return arrayList;
    }
}
