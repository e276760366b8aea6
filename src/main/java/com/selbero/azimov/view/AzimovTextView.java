package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.selbero.azimov.agenda.CustomFontManager;

/**
 * A custom text view subclass to support all features we want. See:
 * {@link #setTypeface(Typeface, int)} and {@link #setChecked(boolean)}.
 */
public class AzimovTextView extends AppCompatTextView implements
        Checkable {

    private static final int[] CHECKED_STATE_SET = new int[] {
            android.R.attr.state_checked
    };

    private boolean checked = false;

    /**
     * Constructor
     * 
     * @param context the context
     */
    public AzimovTextView(Context context) {
        super(context);
        applyTypeface(context);
    }

    /**
     * Construct an azimov text view
     * 
     * @param context the context
     * @param attrs the values
     */
    public AzimovTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context);
    }

    /**
     * Construct an azimov text view
     * 
     * @param context the context
     * @param attrs the values
     * @param defStyle the style
     */
    public AzimovTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface(context);
    }

    /**
     * Create a textview with a default style
     * 
     * @param context the context
     * @param defStyle the typeface style
     */
    public AzimovTextView(Context context, int defStyle) {
        super(context);
        // Goes through the overridden setTypeface, so the font manager picks the font for this
        // style. The default-font step used by the other constructors is skipped.
        setTypeface(null, defStyle);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room to add state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            TextView.mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    /** {@inheritDoc} */
    @Override
    public void setChecked(boolean set) {
        // The drawable state is refreshed only when the value changes.
        if (checked != set) {
            checked = set;
            refreshDrawableState();
        }
    }

    /**
     * If the application wants custom fonts, it has to set the custom Typeface
     * to support RTL.
     * {@inheritDoc}
     */
    @Override
    public void setTypeface(Typeface tf, int style) {
        if (isInEditMode()) {
            // In the IDE, just use the default style
            super.setTypeface(tf, style);
        } else {
            final CustomFontManager fm = CustomFontManager
                    .getInstance(getContext());
            // When the manager does not apply a font for this style, the platform typeface is used
            // instead.
            if (!fm.applyFontStyle(this, style, true)) {
                // fall back on default
                super.setTypeface(tf, style);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void toggle() {
        // Always flips and refreshes, unlike setChecked.
        checked = !checked;
        refreshDrawableState();
    }

    /**
     * Apply the typeface
     * 
     * @param context the context
     */
    private void applyTypeface(Context context) {
        if (!isInEditMode()) {
            CustomFontManager.getInstance(context).applyDefaultFont(this);
        }
    }
}
