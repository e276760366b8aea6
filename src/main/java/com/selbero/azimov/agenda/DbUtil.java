/*
 * Closes a cursor only when it is non-null and still open, and joins an enum set into
 * comma-separated text in ordinal order, with an empty set giving "".
 */
package com.selbero.azimov.agenda;

import android.database.Cursor;

import java.util.EnumSet;

public class DbUtil 
{
	public static void closeCursor(final Cursor cursor) 
	{
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
	
	public static String joinEnumSet(
			final EnumSet<?> typeSet) 
	{
		final StringBuilder joinedSet = new StringBuilder();
		for (Enum<?> value : typeSet) {
			if (joinedSet.length() > 0) {
				joinedSet.append(",");
			}
			
			joinedSet.append(value);
		}
		
		return joinedSet.toString();
	}
}
