/*
 * Styles a PagerSlidingTabStrip from theme values: text colours per selection state, indicator
 * size and colour, padding, text size, caps, background colour and per-state tab backgrounds. Each
 * value is looked up through the ThemeUtils builders. The optional key is passed to the colour and
 * drawable lookups so a caller can ask for a keyed variant, and a null key becomes an empty
 * string.
 */
package com.selbero.azimov.agenda;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Dimens;
import com.selbero.azimov.Fonts;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.view.PagerSlidingTabStrip;

/**
 * Helper class for styling themed ViewPagerTabStrips.
 */
public class PagerTabStyler {

    /**
     * Apply a default tab style to the given {@link PagerSlidingTabStrip}.
     */
    public static void applyDefaultTabStyle(PagerSlidingTabStrip tabs) {
        // Passes a null key, which applyTabStyle turns into an empty string.
        applyTabStyle(tabs, null);
    }

    public static void applyTabStyle(PagerSlidingTabStrip tabs, String key) {

        String lKey = (key != null)?key:"";
        Context ctx = Controller.getAppContext();
        // Text colour //
        int[][] states = new int[][] {
                new int[]{android.R.attr.state_selected}, // active state
                new int[]{} // default
        };
        ThemeUtils.ColorBuilder cb;

        // colors[i] pairs with states[i]: index 0 applies when the tab is selected, and index 1 is
        // the fallback, because ColorStateList takes the first state set that matches.
        int[] colors = new int[2];

        cb = ThemeUtils.ColorBuilder.from(ctx);
        cb.resource(StringIds.tabTextSelected);
        cb.key(lKey);
        colors[0] = cb.build();

        cb = ThemeUtils.ColorBuilder.from(ctx);
        cb.resource(StringIds.tabText);
        cb.key(lKey);
        colors[1] = cb.build();

        ColorStateList sl = new ColorStateList(states, colors);
        tabs.setTextColor(sl);

        // Height of indicator ..
        ThemeUtils.DimenBuilder db;
        db = ThemeUtils.DimenBuilder.from(ctx);
        db.resource(Dimens.tabIndicatorHeight);
        tabs.setIndicatorHeight(db.asPixelSize());

        // No under line height then..
        tabs.setUnderlineHeight(0);

        // The divider colour is passed as a resource id and is not keyed, unlike the other
        // colours.
        tabs.setDividerColorResource(StringIds.tabDivider);
        db = ThemeUtils.DimenBuilder.from(ctx);
        db.resource(Dimens.tabPadding);
        tabs.setTabPaddingLeftRight(db.asPixelSize());

        db = ThemeUtils.DimenBuilder.from(ctx);
        db.resource(Dimens.tabTextSize);
        tabs.setTextSize(db.asPixelSize());

        // Make all caps ?
        db = ThemeUtils.DimenBuilder.from(ctx);
        db.resource(Fonts.tabAllCaps);
        // The caps setting is stored as a number, and only a value of 1 turns all caps on.
        tabs.setAllCaps(db.asInteger() == 1);


        // We now apply the colour of the indicator..
        cb = ThemeUtils.ColorBuilder.from(ctx);
        cb.resource(StringIds.tabIndicator);
        cb.key(lKey);
        Integer indicatorColor = cb.build();
        // Indicator and background colours are applied only when the theme returns one, so the
        // strip's own defaults stay otherwise.
        if (indicatorColor != null) {
            tabs.setIndicatorColor(indicatorColor);
        }

        // We now apply the colour of the Background
        cb = ThemeUtils.ColorBuilder.from(ctx);
        cb.resource(StringIds.tabStripBackground);
        cb.key(lKey);
        Integer backgroundColor = cb.build();
        if (backgroundColor!=null) {
            tabs.setBackgroundColor(backgroundColor);
        }
        db = ThemeUtils.DimenBuilder.from(ctx);
        db.resource(Fonts.tabTextStyle);
        Integer textStyle = db.asInteger();
        // The text style is left unchanged when the theme has no value.
        if (textStyle!=null) {
            tabs.setTextStyle(textStyle);
        }


        // Tab backgrounds for each state
        ThemeUtils.DrawableBuilder dB;
        dB = ThemeUtils.DrawableBuilder.from(ctx);
        dB.resource(StringIds.tabBackgroundPressed);
        dB.key(lKey);
        Drawable background_pressed = dB.build();

        dB = ThemeUtils.DrawableBuilder.from(ctx);
        dB.resource(StringIds.tabBackgroundSelected);
        dB.key(lKey);
        Drawable background_sel = dB.build();

        dB = ThemeUtils.DrawableBuilder.from(ctx);
        dB.resource(StringIds.tabBackgroundDefault);
        dB.key(lKey);
        Drawable background_empty = dB.build();

        dB = ThemeUtils.DrawableBuilder.from(ctx);
        dB.resource(StringIds.tabBackgroundDefault);
        dB.key(lKey);
        // The empty and default states both use the default tab background.
        Drawable background_default = dB.build();


        // StateListDrawable uses the first entry whose states match, so pressed wins over
        // selected, and the final entry with no states matches whatever is left.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_pressed}, background_pressed);
        sld.addState(new int[]{android.R.attr.state_selected}, background_sel);
        sld.addState(new int[]{android.R.attr.state_empty}, background_empty);
        sld.addState(new int[]{}, background_default);

        tabs.setTabBackgroundStateListDrawable(sld);

    }
}
