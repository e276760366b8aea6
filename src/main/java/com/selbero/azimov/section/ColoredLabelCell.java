/*
 * Builds an event row showing the event's name. When the event has a category, the row's second
 * line gets the event subtitle. If the category also has both a background and a text color, a
 * colored category badge with the category name is shown.
 */
package com.selbero.azimov.section;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventCategory;

public class ColoredLabelCell extends DetailsSection {

    public ColoredLabelCell(Cursor cursor, TabHost tabHost, DataObject dataObject) {
        super(cursor, tabHost, dataObject);
    }

    @Override
    protected View createContent(ViewGroup container) {
        // attachToRoot is false, so the container only supplies layout parameters and the caller
        // adds the row.
        final View result = LayoutInflater.from(getContext()).inflate(ResourceIds3.layoutColoredLabel, container, false);

        final TextView name = (TextView) result.findViewById(ResourceIds2.resName);
        final TextView more = (TextView) result.findViewById(ResourceIds2.resMore);

        ViewUtil.styleItemView(getActivity(), result, "", "", StringIds.colorItemBackground, StringIds.colorItemBorder);
        name.setText(item.name());

        // This assumes item is an Event; the cast throws for any other type.
        EventCategory e = ((Event)item).getCategoryWithColor();
        if (e != null) {
            final String backgroundColor = e.getBackgroundColor();
            final String categoryColor = e.getTextColor();

            // Both colors must be non-empty; otherwise the badge keeps the visibility it was
            // inflated with.
            if (!TextUtils.isEmpty(backgroundColor) && !TextUtils.isEmpty(categoryColor)) {
                final TextView categoryText = (TextView) result.findViewById(ResourceIds2.res3Category);

                // parseHexColor can return null for a string it cannot read. That color is then
                // left at the layout default, while the badge is still shown.
                Integer bg = ViewUtil.parseHexColor(backgroundColor);
                if (bg != null) {
                    categoryText.setBackgroundColor(bg);
                }

                Integer color = ViewUtil.parseHexColor(categoryColor);
                if (color != null) {
                    categoryText.setTextColor(color);
                }

                categoryText.setText(e.name());
                categoryText.setVisibility(View.VISIBLE);
            }

            // This runs only when a category was found, so an event without one keeps the layout's
            // text here.
            more.setText(item.getSubtitle());
        }
        return result;
    }
}
