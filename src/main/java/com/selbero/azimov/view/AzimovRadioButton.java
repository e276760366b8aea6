package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.selbero.azimov.agenda.CustomFontManager;

/**
 * Custom subclass of radio button that applies the default custom font
 */
public class AzimovRadioButton extends AppCompatRadioButton {

    /**
     * @param context the context
     */
    public AzimovRadioButton(Context context) {
        super(context);
        applyTypeface(context);
    }

    /**
     * @param context the context
     * @param attrs the attributes
     */
    public AzimovRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    /**
     * Apply the typeface
     * 
     * @param context the context
     */
    private void applyTypeface(Context context) {
        // The custom font is skipped in layout-editor previews. On a device the default font is
        // applied.
        if (!isInEditMode()) {
            CustomFontManager.getInstance(context).applyDefaultFont(this);
        }
    }

}
