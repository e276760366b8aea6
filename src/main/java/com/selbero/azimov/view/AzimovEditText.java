/*
 * EditText that applies the app's default custom font, but only outside the layout editor and only
 * when the edit text custom font setting is on; otherwise it keeps the platform typeface.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.config.SettingsKt;

import com.selbero.azimov.agenda.CustomFontManager;

/**
 * Azimov edittext
 */
public class AzimovEditText extends AppCompatEditText {

    /**
     * Constructor
     * 
     * @param context the context
     */
    public AzimovEditText(Context context) {
        super(context);
        applyTypeface(context);
    }

    /**
     * Constructor
     * 
     * @param context the context
     * @param attrs the xml
     */
    public AzimovEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    private void applyTypeface(Context context) {
        // Both checks run only at construction, so a later change to the setting does not affect
        // views that already exist.
        if (!isInEditMode() && SettingsKt.isEdittextCustomFontUsed()) {
            CustomFontManager.getInstance(context).applyDefaultFont(this);
        }
    }
}
