/*
 * Shows tag search results one per row in the platform's single-line list layout. Each position is
 * handed out as an AttendeeTag built from the row's _id column, read as a string.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.selbero.azimov.events.AttendeeTag;

/**
 * Tag search results (rows with the tag serial as _id); each item is the tag as a SelectableItem.
 */
public class SearchResultAdapter extends CursorAdapter {

    public SearchResultAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public Object getItem(int position) {
        // The base getItem gives the cursor moved to that position, or null without data. Each
        // call builds a new tag.
        Cursor cursor = (Cursor) super.getItem(position);
        return cursor == null ? null : new AttendeeTag(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The row shows the tag's name rather than the raw _id text.
        AttendeeTag tag = new AttendeeTag(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
        ((TextView) view.findViewById(android.R.id.text1)).setText(tag.getName());
    }
}
