/*
 * Fills a header with a meeting's name and, when present, its description, after the base header
 * binding has run.
 */
package com.selbero.azimov.section;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.types.HeaderType;

public class DetailCell extends HeaderSection {

    public DetailCell(Cursor cursor, TabHost tabHost, DataObject dataObject) {
        super(cursor, tabHost, dataObject);
    }

    public Meeting getItem() {
        // This assumes item is a Meeting; the cast throws otherwise.
        return (Meeting)item;
    }

    @Override
    protected View bindHeader(HeaderType headerType, View header, int align) {
        // The base class prepares the header first. The name and description views are then looked
        // up inside the view it returns.
        header = super.bindHeader(headerType, header, align);

        final TextView nameView = (TextView) header.findViewById(ResourceIds2.resName);
        final TextView description = (TextView) header.findViewById(ResourceIds2.resMore);

        final Meeting m = getItem();
        nameView.setText(m.name());
        // align is used as the gravity for both texts.
        nameView.setGravity(align);
        nameView.setVisibility(View.VISIBLE);

        final String d = m.getDescription();
        // An empty description is set to GONE so it takes no space. Its text is not cleared, so
        // any earlier text simply stays hidden.
        if (UiUtils.isNotEmpty(d)) {
            description.setText(d);
            description.setGravity(align);
            description.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);
        }

        return header;
    }
}
