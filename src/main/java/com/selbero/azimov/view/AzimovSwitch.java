package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import com.selbero.azimov.agenda.CustomFontManager;

/**
 * Azimov switch view override
 */
public class AzimovSwitch extends SwitchCompat {

    /**
     * Constructor
     * 
     * @param context the context
     */
    public AzimovSwitch(Context context) {
        super(context);
        applyTypeface(context);
    }

    /**
     * Constructor
     * 
     * @param context the context
     * @param attrs the xml
     */
    public AzimovSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    /**
     * Apply the typeface
     * 
     * @param context the context
     */
    private void applyTypeface(Context context) {
        // Skipped in the layout editor so previews do not need the font manager.
        if (!isInEditMode()) {
            CustomFontManager.getInstance(context).applyDefaultFont(this);
        }
    }
}
