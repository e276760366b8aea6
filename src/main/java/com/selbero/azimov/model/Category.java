package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.QueryBuilder;

import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.SQLException;

/**
 * An event category.
 * 
 */
public class Category extends DataObject {

    /**
     * Log tag.
     */
    public static String logTag = "Category";

    /**
     * Name of the table.
     */
    private String tableName;

    /**
     * Sort order.
     */
    private String sortOrder;

    /**
     * Top-most category
     */
    private int topFilterRef;

    /**
     * Row mapper loader.
     */
    private ObjectHydrator loader;

    /**
     * Construct a category.
     * 
     * @param table
     *            name of table
     * @param id
     *            of category
     */
    public Category(final String table, final long id) {
        // The table name is per instance, so the same class reads categories from any category
        // table.
        super(id);
        tableName = table;
    }

    /**
     * Get the name of a category based on its serial attribute.
     * 
     * @param table
     *            name to query
     * @param serial
     *            of category
     * @return name of category or empty.
     */
    public static String getNameBySerial(final String table, final long serial) {
        // Returns "" when no row has this serial.
        String sql = "SELECT name FROM " + table + " WHERE serial=" + serial;
        return getStringSetting(sql, "");
    }

    /**
     * Get the serial id of the parent category (or zero if not found) based on
     * the serial attribute of this category.
     * 
     * @param table
     *            name to query
     * @param serial
     *            of category
     * @return parent ref.
     */
    public static long getParentRefBySerial(final String table, final long serial) {
        // Returns 0 when no row has this serial.
        String sql = "SELECT parent_ref FROM " + table + " WHERE serial=" + serial;
        return getIntSetting(sql, 0);
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    protected void loadData() {
        // The loader is built on the first load and reused by later loads of this instance.
        if (loader == null) {
            initLoader();
        }
        loader.hydrate2(this);
    }

    public Set<Long> getLeafCategoryIds(final Context c) {
        // Two levels means children and grandchildren of this category.
        final int maxChainLength = 2; // number of category levels to search

        return collectLeafCategoryIds(c, maxChainLength);
    }

    /**
     * Returns serials of descendants up to maxChainLength levels deep that are not the parent of
     * any category shown in filters. Lengths 1 to 3 are handled; larger values search 3 levels.
     * Errors are logged, and the ids found so far, possibly none, are returned. Example: with
     * children 7 and 8 and a filter-shown grandchild 9 under 7, length 2 returns {8, 9}, since 7
     * is the parent of 9.
     */
    public Set<Long> collectLeafCategoryIds(Context c, int maxChainLength) {
        final Set<Long> ids = new HashSet<>();
        try {
            final QueryBuilder qb = new QueryBuilder();
            final boolean hasShowInFilter = Database.hasColumn(DatabaseProvider.getInstance(), getTableName(), "show_in_filters");
            final String showInFilters = hasShowInFilter ? " AND show_in_filters=1" : "AND 1";
            qb.append("SELECT ec.serial FROM " + getTableName() + " ec WHERE (   ec.parent_ref = ? ");
            // The same serial is bound once per level, so each appended ? must be followed by its
            // own addArg.
            String arg = Long.toString(this.getSerial());
            qb.addArg(arg);

            if (maxChainLength > 1) {
                // search another level
                qb.append("   OR ec.parent_ref IN (SELECT serial FROM " + getTableName() + " WHERE parent_ref = ?)"
                        + showInFilters);
                qb.addArg(arg);
            }
            if (maxChainLength > 2) {
                // search 3rd level
                qb.append("   OR ec.parent_ref in (SELECT serial FROM " + getTableName() + " WHERE parent_ref IN ("
                        + "SELECT serial FROM " + getTableName() + " WHERE parent_ref = ?))");
                qb.addArg(arg);
            }
            // exclude categories that have a child category displayed in the filter
            qb.append(" ) AND ec.serial NOT IN (SELECT parent_ref FROM " + getTableName()
                    + " WHERE 1 " + showInFilters + ")");

            // A null cursor leaves the set empty.
            Cursor cursor = DatabaseProvider.getInstance().query(qb);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(0));
                }
                cursor.close();
            }
        } catch (Throwable t) {
            LogUtil.logDebugWithError(logTag, "getLeavesCategories", t);
        }

        return ids;
    }

    /**
     * @param c context
     * @return Boolean indicating whether this category has child categories
     */
    public boolean hasChildren2(final Context c) {
        // Any error is logged and reported as no children.
        boolean hasChildren = false;
        try {
            String sql = "SELECT COUNT(*) FROM " + getTableName() + " WHERE parent_ref=" + getSerial();
            Cursor cursor = DatabaseProvider.getInstance().rawQuery(sql);
            while (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) hasChildren = true;
            }
            cursor.close();
        } catch (Throwable t) {
            LogUtil.logDebugWithError(logTag, "hasChildren( " + getSerial() + " )", t);
        }

        return hasChildren;
    }

    protected void initLoader() {
        // The column order here must match the indexes read in readRow.
        final String sql = "SELECT name, picture_url,  sort_order, top_filter_ref "
                           + " FROM " + tableName + " WHERE serial = ?1";

        loader = new ObjectHydrator(sql) {
            @Override
            protected void readRow(final DataObject r, final Cursor c) throws SQLException {
                final Category e = (Category) r;
                // get results (make sure to match order in SQL query)
                // column 0
                e.name = Database.getString(c, 0, null);
                // column 1
                e.description = Database.getString(c, 1, null);

                // column 2
                e.sortOrder = Database.getString(c, 2, null);
                // column 3
                e.topFilterRef = Database.getInt(c, 3);

            }
        };
    }
}
