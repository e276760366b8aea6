package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.selbero.azimov.agenda.CustomFontManager;

/**
 * Custom subclass of button that applies the default custom font
 */
public class AzimovButton extends AppCompatButton {

    /*
     * (non-Javadoc)
     * @see android.widget.Button#Button(Context)
     */
    public AzimovButton(Context context) {
        super(context);
        applyTypeface(context);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Button#Button(Context, AttributeSet)
     */
    public AzimovButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Button#Button(Context, AttributeSet, int)
     */
    public AzimovButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context);
    }

    /**
     * Create a button with a default typeface
     * 
     * @param context the context
     * @param tf the typeface
     */
    public AzimovButton(Context context, Typeface tf) {
        // The given typeface is set first. applyTypeface may then replace it with the default
        // custom font.
        super(context);

        setTypeface(tf);

        applyTypeface(context);
    }

    /**
     * Apply the typeface
     * 
     * @param context the context
     */
    private void applyTypeface(Context context) {
        // Skipped in the layout editor, so previews do not load fonts from the font manager.
        if (!isInEditMode()) {
            CustomFontManager.getInstance(context).applyDefaultFont(this);
        }
    }
}
