/*
 * Holds an ordered list of CursorItem sections addressed by position. It supports lookup of an
 * index by key, views per position, removal, clearing and a select call that takes a string tag.
 */
package com.selbero.azimov.contracts;

import android.content.Context;
import android.view.View;

import java.util.List;

public interface SectionList {
    void setItems(List<CursorItem> sections);

    int getCount();

    void removeAt(int position);

    void clear();

    String getItemName(int position);

    View getViewAt(int position);

    int indexOfKey(String path);

    View createItemView(Context context, int position, int color);

    void select(String dialogTag);
}
