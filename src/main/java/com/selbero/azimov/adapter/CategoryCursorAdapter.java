/*
 * bindView fills each row of the one shared layout with the cursor's name and tags it with its _id
 * through setRowId. The default listener built in the constructor reads the clicked view's id back
 * with getItemIdForView and dispatches a Category of the constructor's type. A listener passed in
 * by the caller takes the default's place.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.ViewIds;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.model.Category;

/**
 * Rows of categories (DataObject.buildCategoryCursor: _id, num, name, picture_url), each tagged with
 * its category id. Without a click listener a row opens its category of the given type.
 */
public class CategoryCursorAdapter extends CursorAdapter2 {

    private final String categoryType;

    /**
     * Passes a null listener so that the default category-opening listener is installed.
     */
    public CategoryCursorAdapter(Context context, Cursor cursor, String categoryType) {
        this(context, cursor, null, categoryType);
    }

    public CategoryCursorAdapter(Context context, Cursor cursor, View.OnClickListener clickListener, String categoryType) {
        super(context, cursor, clickListener);
        this.categoryType = categoryType;
        if (clickListener == null) {
            this.clickListener = v -> ActionDispatcher.dispatch(new Category(categoryType, getItemIdForView(v)));
        }
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return ResourceIds3.simpleRowLayoutRes;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the _id or
        // name column.
        setRowId(view, cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        ((TextView) view.findViewById(ViewIds.title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
    }
}
