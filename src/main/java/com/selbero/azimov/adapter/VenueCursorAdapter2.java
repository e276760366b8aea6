package com.selbero.azimov.adapter;

import android.database.Cursor;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.agenda.ViewUtil;

import java.util.Set;

/**
 * Rows of venue categories for the venue filter (VenueCategory.getCategoryListLoader: _id, count,
 * name, picture_url, sort order, LEAF_COUNT, SELECTED_LEAF_COUNT). Each row is tagged with its
 * serial. A category without leaves is selectable: its selection icon shows whether the serial is
 * in the selected set. A parent shows how many of its leaves are selected instead. The type
 * ("venue") names the rows' object type.
 */
public class VenueCursorAdapter2 extends CursorAdapter2 {

    private final Set<Long> selected;

    public VenueCursorAdapter2(FragmentActivity activity, String type, View.OnClickListener listener, Set<Long> selected) {
        super(activity, null, listener);
        this.selected = selected;
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return ResourceIds3.item_icon_text_x_row;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        long serial = cursor.getLong(0);
        setRowId(view, serial);
        ((TextView) view.findViewById(ResourceIds2.title_text)).setText(cursor.getString(2));
        view.findViewById(ResourceIds2.subtitle_text).setVisibility(View.GONE);

        ImageView icon = view.findViewById(ResourceIds2.row_icon);
        String picture = cursor.getString(3);
        setVisible(icon, !TextUtils.isEmpty(picture));
        if (!TextUtils.isEmpty(picture)) {
            ImageUtil.ImageLoader loader = ImageUtil.ImageLoader.createFromString(icon, picture);
            loader.setPlaceholder(ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.VENUE));
            loader.load();
        }

        boolean leaf = cursor.getInt(5) == 0;
        int selectedLeaves = cursor.getInt(6);
        TextView detail = view.findViewById(ResourceIds2.detail_text);
        setVisible(detail, !leaf && selectedLeaves > 0);
        detail.setText(String.valueOf(selectedLeaves));

        View selectionIcon = view.findViewById(ResourceIds2.selection_icon);
        setVisible(selectionIcon, leaf);
        boolean checked = selected.contains(serial);
        selectionIcon.setSelected(checked);
        selectionIcon.setContentDescription(context.getString(checked ? StringIds2.selected_description : StringIds2.not_selected_description));
    }
}
