/*
 * A CursorLoader that runs queries directly against a SQLCipher database instead of a content
 * provider. It runs either raw SQL with selection args or a table query built from projection,
 * selection and sort order. Each cursor it returns has its window filled and is registered with
 * the loader's ForceLoadContentObserver. A missing or closed database makes it return null.
 */
package com.selbero.azimov.agenda;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.selbero.azimov.model.DatabaseProvider;

import net.sqlcipher.database.SQLiteDatabase;

public class SqlCursorLoader extends CursorLoader
{
	private String table, limit, rawSql;
	private boolean distinct;
	private SQLiteDatabase database;
	private Loader<Cursor>.ForceLoadContentObserver observer;

	@Deprecated
	public SqlCursorLoader(final Context context, final QueryBuilder query) {
		this(
				context,
				DatabaseProvider.getDatabase(),
				query.getRawSql(),
				query.getArgs());
	}

	public SqlCursorLoader(final Context context, final QueryBuilder query, final SQLiteDatabase sqldb) {
		this(
				context,
				sqldb,
				query.getRawSql(),
				query.getArgs());
	}

	/** Create an empty SqlCursorLoader whose query returns no rows */
	public static SqlCursorLoader createEmpty(final Context context) {
		final QueryBuilder query = new QueryBuilder();
		// The WHERE 0 condition is always false in SQLite, so the cursor has an _id column but no
		// rows.
		query.setRawSql("SELECT 1 AS _id WHERE 0");
		return new SqlCursorLoader(context, query);
	}

	private SqlCursorLoader(final Context context, final Database database, final String rawSql, final String[] rawSqlArgs) {
		super(context);
		if (database != null) {
			this.database = database.getSqliteDatabase();
		}
		this.observer = new ForceLoadContentObserver();
		this.rawSql = rawSql;
		setSelectionArgs(rawSqlArgs);
	}

	public SqlCursorLoader(
			final Context context,
			final SQLiteDatabase db,
			final String table,
			final String[] projection,
			final String where,
			final String[] whereArgs,
			final String sortOrder)
	{
		super(context, null, projection, where, whereArgs, sortOrder);
		this.database = db;
		this.observer = new ForceLoadContentObserver();
		this.table = table;
	}

	public SqlCursorLoader(final Context context, final SQLiteDatabase db, final String rawSql, final String[] rawSqlArgs) {
		super(context);
		this.rawSql = rawSql;
		this.database = db;
		this.observer = new ForceLoadContentObserver();
		setSelectionArgs(rawSqlArgs);
	}

	/** Runs the query now, on the calling thread. */
	public Cursor getCursor() {
		return loadInBackground();
	}

	@Override
	public Cursor loadInBackground()
	{
		// Now create and return a cursor for the data
		// this method is invoked in a background thread (see source for
		// CursorLoader)
		Cursor cursor = null;

		// Returns null when no database was given or it has been closed.
		if (this.database != null && this.database.isOpen())
		{
			String _rawSql = this.rawSql;

			if (_rawSql != null)
			{
				// SQL errors are logged and leave the cursor null rather than throwing out of the
				// loader.
				try { cursor = this.database.rawQuery(this.rawSql, getSelectionArgs()); }
				catch (Exception ex) {
					LogUtil.logTaggedErrorWithThrowable("SqlCursorLoader", "SQL ERROR", ex);
				}
			}
			else
			{
				// Table form, used when rawSql is null. The distinct and limit fields are passed
				// through, and no group-by or having clause is used.
				cursor = this.database.query(
					this.distinct,
					this.table,
					getProjection(),
					getSelection(),
					getSelectionArgs(),
					null,
					null,
					getSortOrder(),
					this.limit);
			}
			if (cursor != null) {
				cursor.getCount(); /* Ensure the cursor window is filled */
				// The observer calls back into the loader when the cursor's data changes, which
				// triggers a reload.
				cursor.registerContentObserver(this.observer);
			}
		}

		return cursor;
	}
}
