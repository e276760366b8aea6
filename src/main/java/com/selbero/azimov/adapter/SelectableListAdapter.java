/*
 * Binds cursor rows of id, label, color text and image URL into selectable rows, marking the row
 * whose id equals the selected id. Each row shows an image if it has a URL and always sets a color
 * swatch. The color column only affects the swatch when there is no image.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.view.ViewHolder;

/**
 * Adapter for a list of selectable items shown with an image or a color
 *
 */
public class SelectableListAdapter extends CursorAdapter2 {

    /**
     * Compared with each row's id in bindView. setSelectedId does not notify, so a change shows
     * only when rows are bound again.
     */
    private long selectedId;

    public SelectableListAdapter(Context context, View.OnClickListener clickListener, long preSelect) {
        super(context, null, clickListener);
        this.selectedId = preSelect;

    }

    public void setSelectedId(Integer itemId) {
        // Unboxing means a null id throws NullPointerException.
        this.selectedId = itemId.intValue();
    }

    @Override
    protected int getLayoutResId(Cursor data) {
        return ResourceIds3.layoutSelectableItem;
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        ViewHolder holder = getViewHolder(view);

        int typeId = cursor.getInt(0);
        String label = cursor.getString(1);
        String RESERVED = cursor.getString(2);
        String imageUrl = cursor.getString(3);
        setRowId(view, typeId);

        ImageView image = (ImageView) holder.getView(ResourceIds2.selectableImage);
        View colorView = holder.getView(ResourceIds2.selectableColor);

        // Id -1 marks the "none" row, which gets the none icon and the none color whatever the
        // other columns hold.
        if (typeId == -1) {


            ThemeUtils.DrawableBuilder sb = ThemeUtils.DrawableBuilder.forContext(context);
            sb.setResId(ResourceIds.iconNone);
            setImage(image, null, sb.build());
            setVisible(image, true);

            ThemeUtils.ColorBuilder cb = ThemeUtils.ColorBuilder.forContext(context);
            cb.setResId(StringIds.colorNone);
            setBackgroundColor(colorView, cb.build());

        } else {

            boolean hasImage = !TextUtils.isEmpty(imageUrl);
            if (hasImage) {
                setImage(image, imageUrl, null);
                setVisible(image, true);
            } else {
                setVisible(image, false);
            }

            // Example: a row with both color text and an image URL still gets the fallback color.
            // Only a row with color text and no image has its hex value parsed.
            if (TextUtils.isEmpty(RESERVED) || hasImage) {
                // use the fallback color
                int themeColor = context.getColor(StringIds.colorFallback);
                setBackgroundColor(colorView, themeColor);

            } else {

                Integer colorAsInt = ViewUtil.parseHexColor(RESERVED);
                // An unparsable color uses the fallback color.
                if (colorAsInt != null) {
                    setBackgroundColor(colorView, colorAsInt);
                } else {
                    setBackgroundColor(colorView, context.getColor(StringIds.colorFallback));
                }
            }
        }

        setText((TextView) holder.getView(ResourceIds2.rowTitle), label);
        // The int row id is widened to long for the comparison, so exactly one id value is marked.
        setVisible(holder.getView(ResourceIds2.selectedIndicator), typeId == selectedId);
    }


}
