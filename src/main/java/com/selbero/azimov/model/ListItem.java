/*
 * Holds a key, title and type for one list row, and ItemAdapter shows these items in a list view.
 * Its getView lets ArrayAdapter build the row, then sets the title text and picks the icon from
 * the item's type.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;

import java.util.List;

/**
 * ListItem is a list entry with a key, a title and a type.
 */
public class ListItem {

    private String key;

    private String title;

    private String type;

    /**
     * Listitem constructor.
     * 
     * @param key
     * @param title
     * @param type
     */
    public ListItem(String key, String title, String type, long serial) {
        super();
        this.key = key;
        this.title = title;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public static class ItemAdapter extends ArrayAdapter<ListItem> {

        /**
         * @param context
         * @param list
         */
        public ItemAdapter(Context context, List<ListItem> list) {

            // Passing resTitle lets ArrayAdapter fill that text view with the item's toString,
            // which getView then overwrites with getTitle.
            super(context, ResourceIds3.resItemLayout,
                    ResourceIds2.resTitle, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = super.getView(position, convertView, parent);

            /**
             * Determines icon for the list item and set title
             */
            ListItem item = getItem(position);
            // type must not be null; "music" gets the music icon and any other type the default
            // icon.
            int resId = item.getType().equals("music") ? ResourceIds.resMusicIcon
                    : ResourceIds.resDefaultIcon;
            ImageView iv = (ImageView) v
                    .findViewById(ResourceIds2.resIcon);
            iv.setImageResource(resId);
            // Visibility is set on every call because a recycled convertView keeps whatever state
            // its previous row left.
            iv.setVisibility(View.VISIBLE);
            TextView title = (TextView) v
                    .findViewById(ResourceIds2.resTitle);
            title.setText(item.getTitle());

            return v;
        }

    }

}
