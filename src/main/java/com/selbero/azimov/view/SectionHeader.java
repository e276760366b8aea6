/*
 * A vertical block of two TextViews. The title is bold, and the subtitle starts GONE and only
 * shows once setSubtitle gets non-empty text.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A header over a group of settings rows: a bold title and an optional subtitle under it
 * (ProfileSettingsFragment).
 */
public class SectionHeader extends LinearLayout {

    private final TextView titleView;
    private final TextView subtitleView;

    public SectionHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 16dp in pixels (32 at density 2). The bottom padding is half of that, so the rows below
        // sit closer.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding / 2);
        titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        subtitleView = new TextView(context);
        subtitleView.setVisibility(GONE);
        addView(titleView);
        addView(subtitleView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        // Null or empty text hides the subtitle with GONE, so it takes no space.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }
}
