/*
 * A frame layout that setState shows or hides and setContent fills with one fragment, placed into
 * this view's own id.
 */
package com.pritelor.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * A panel at the end side of a screen holding one fragment; shown when open, gone when closed.
 */
public class LegacyEndDrawer extends FrameLayout {

    public enum State { Open, Close, Toggle }

    public LegacyEndDrawer(Context context) {
        super(context);
    }

    public LegacyEndDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(State state) {
        // Toggle opens the drawer whenever it is not VISIBLE, so an INVISIBLE drawer opens too.
        // Close, or Toggle on a visible drawer, hides it with GONE.
        boolean open = state == State.Open || (state == State.Toggle && getVisibility() != View.VISIBLE);
        setVisibility(open ? View.VISIBLE : View.GONE);
    }

    public void setContent(FragmentManager fragmentManager, Fragment content) {
        // replace swaps out any fragment already in this view, which needs a view id for that.
        // commitAllowingStateLoss lets this run after state is saved, but the change can then be
        // lost on restore.
        fragmentManager.beginTransaction().replace(getId(), content).commitAllowingStateLoss();
    }
}
