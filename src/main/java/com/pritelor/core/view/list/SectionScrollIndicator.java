/*
 * A text view that shows the current section's text and moves up and down within its parent as the
 * fast scroller reports progress.
 */
package com.pritelor.core.view.list;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.SectionIndicator;

/** The bubble beside the fast scroller showing the current section, following the scroll position. */
public class SectionScrollIndicator extends AppCompatTextView implements SectionIndicator<Object> {
    public SectionScrollIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setProgress(float progress) {
        final android.view.View parent = (android.view.View) getParent();
        // Progress 0 puts its top at the parent's top, and 1 puts its bottom at the parent's
        // bottom; e.g. parent 1000, bubble 100, progress 0.5 gives y 450.
        if (parent != null) setY(progress * Math.max(parent.getHeight() - getHeight(), 0));
    }

    @Override
    public void setSection(Object section) {
        // A null section shows empty text.
        setText(section == null ? "" : section.toString());
    }
}
