package com.selbero.azimov.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.contracts.CursorItem;
import com.selbero.azimov.contracts.SectionList;
import com.selbero.azimov.section.SectionHeader;
import com.selbero.azimov.view.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of a detail page: the first tab stacks the sections shown expanded in a scroll view,
 * each under a header with its title, every other section has a tab of its own, titled by its label and key (a count like "(3)").
 */
public class DefaultSectionAdapter implements SectionList {

    private final List<List<CursorItem>> pages = new ArrayList<>();
    private final List<View> views = new ArrayList<>();

    @Override
    public void setItems(List<CursorItem> sections) {
        clear();
        List<CursorItem> first = new ArrayList<>();
        pages.add(first);
        if (sections == null) {
            return;
        }
        for (CursorItem section : sections) {
            if (section.isExpanded()) {
                first.add(section);
            } else {
                List<CursorItem> page = new ArrayList<>();
                page.add(section);
                pages.add(page);
            }
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * The page at position is shown: its sections refresh their data.
     */
    @Override
    public void removeAt(int position) {
        if (position < 0 || position >= pages.size()) {
            return;
        }
        for (CursorItem section : pages.get(position)) {
            section.refresh();
        }
    }

    @Override
    public void clear() {
        pages.clear();
        views.clear();
    }

    @Override
    public String getItemName(int position) {
        if (position == 0) {
            return Controller.getAppContext().getString(R.string.details_first_tab);
        }
        CursorItem section = pages.get(position).get(0);
        String key = section.getKey();
        return TextUtils.isEmpty(key) ? section.getLabel() : section.getLabel() + " " + key;
    }

    @Override
    public View getViewAt(int position) {
        return position < views.size() ? views.get(position) : null;
    }

    /**
     * The page whose section has the serial path; 0 when none has.
     */
    @Override
    public int indexOfKey(String path) {
        for (int i = 1; i < pages.size(); i++) {
            if (String.valueOf(pages.get(i).get(0).getId()).equals(path)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Makes the view of a page, its content padded by top pixels.
     */
    @Override
    public View createItemView(Context context, int position, int top) {
        View page;
        if (position == 0) {
            ObservableScrollView scrollView = new ObservableScrollView(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(0, top, 0, 0);
            for (CursorItem section : pages.get(0)) {
                // a section titled in details_display shows under a header while it shows
                if (!TextUtils.isEmpty(section.getLabel())) {
                    SectionHeader header = new SectionHeader();
                    layout.addView(header.createView(layout));
                    header.addSection(section);
                }
                layout.addView(section.createView(layout));
            }
            scrollView.addView(layout);
            page = scrollView;
        } else {
            FrameLayout frame = new FrameLayout(context);
            frame.setPadding(0, top, 0, 0);
            frame.addView(pages.get(position).get(0).createView(frame));
            page = frame;
        }
        while (views.size() <= position) {
            views.add(null);
        }
        views.set(position, page);
        return page;
    }

    /**
     * The item key of the sections to come; the pages depend only on the sections themselves.
     */
    @Override
    public void select(String key) {
    }
}
