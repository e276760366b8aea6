/*
 * Binds rows from a cursor with _id, title, logo_url and visit_url columns into a simple row
 * layout: the title text, the logo when there is one, and the visit_url as the row's tag, which
 * the click listener then opens.
 */
package com.selbero.azimov.adapter;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.ViewIds;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.agenda.UiUtils;

/**
 * Rows of a linked list (sponsors: _id, title, logo_url, visit_url): logo and title; a click opens
 * the row's visit_url.
 */
public class ListCursorAdapter extends CursorAdapter2 {

    public ListCursorAdapter(FragmentActivity activity) {
        // The base bindView sets this listener on the row itself, so v is the row. A null
        // visit_url leaves no String tag, and the click then does nothing.
        super(activity, null, v -> {
            if (v.getTag() instanceof String) {
                UiUtils.openUrl(activity, (String) v.getTag());
            }
        });
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return ResourceIds3.simpleRowLayoutRes;
    }

    @Override
    public void bindView(View view, android.content.Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        setRowTag(view, cursor.getString(cursor.getColumnIndexOrThrow("visit_url")));
        ((TextView) view.findViewById(ViewIds.title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        String logo = cursor.getString(cursor.getColumnIndexOrThrow("logo_url"));
        ImageView thumbnail = view.findViewById(ViewIds.thumbnail);
        // Set on every bind, so a recycled row whose earlier item had a logo hides it when this
        // item has none.
        thumbnail.setVisibility(TextUtils.isEmpty(logo) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(logo)) {
            ImageUtil.ImageLoader.forView(thumbnail, logo).load();
        }
    }
}
