/*
 * Builds tab styling from theme resources: a text colour list for the selected, pressed and
 * default states, a text size taken from a dimension resource, a state-based tab background from
 * theme drawables, and an on/off flag read from an integer resource. The colours and the flag are
 * resolved once, in the constructor. The size and the background are looked up again on each apply
 * call.
 */
package com.selbero.azimov.style;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Fonts;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.ViewUtils;

public class TabStyle {

    private final ColorStateList textColors;

    /**
     * Field initialisers run before the constructor body, so this context is already set when
     * initTextColors runs.
     */
    private final Context context = Controller.getAppContext();

    private final boolean enabled;

    public TabStyle() {
        textColors = initTextColors();

        ThemeUtils.DimenBuilder db = ThemeUtils.DimenBuilder.with(context);
        db.resource(Fonts.tabStyleEnabled);

        // Only a resource value of exactly 1 enables the style; 0, 2 or any other value leaves it
        // disabled.
        enabled = db.getInteger() == 1;
    }

    private ColorStateList initTextColors() {
        // A ColorStateList uses the first entry whose states all match the view, so a view that is
        // both selected and pressed gets the selected colour. The empty set matches every view, so
        // it has to stay last.
        int[][] states = new int[][] {
                new int[] {android.R.attr.state_selected}, // selected
                new int[] {android.R.attr.state_pressed}, // pressed
                new int[] {} // default
        };
        // The colours here follow the same index order as the state sets above.
        int[] colors = new int[3];
        ThemeUtils.ColorBuilder selected = ThemeUtils.ColorBuilder.with(context);
        selected.resource(StringIds.tabTextColorSelected);
        colors[0] = selected.getColor();
        ThemeUtils.ColorBuilder pressed = ThemeUtils.ColorBuilder.with(context);
        pressed.resource(StringIds.tabTextColorPressed);
        colors[1] = pressed.getColor();
        ThemeUtils.ColorBuilder normal = ThemeUtils.ColorBuilder.with(context);
        normal.resource(StringIds.tabTextColorNormal);
        colors[2] = normal.getColor();

        ColorStateList myList = new ColorStateList(states, colors);
        return myList;
    }

    public void applyTextColor(TextView text) {
        text.setTextColor(textColors);
    }

    /**
     * The defaultSize argument is a dimension resource id, not a size; its float value goes to
     * setTextSize(float), which reads it as scaled pixels.
     */
    public void applyTextSize(int defaultSize, TextView tv) {
        ThemeUtils.DimenBuilder db = ThemeUtils.DimenBuilder.with(context);
        db.resource(defaultSize);
        tv.setTextSize(db.getFloat());
    }

    /**
     * A StateListDrawable also picks the first matching entry, so pressed is checked before
     * selected and the empty state set catches everything else.
     */
    public void applyTabBackground(View view) {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] {android.R.attr.state_pressed},
                ThemeUtils.getThemeDrawable("sliding_tab_item_bg_color_pressed", true));
        background.addState(new int[] {android.R.attr.state_selected},
                ThemeUtils.getThemeDrawable("sliding_tab_item_bg_color_checked", true));
        background.addState(new int[] {},
                ThemeUtils.getThemeDrawable("sliding_tab_item_bg_color_normal", true));
        background.addState(new int[] {android.R.attr.state_empty},
                ThemeUtils.getThemeDrawable("sliding_tab_item_bg_color_normal", true));
        ViewUtils.setBackground(view, background);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
