/*
 * A horizontal radio group with one button per entry of KINDS, built in the constructor. Checking
 * a button reports the matching sort kind to the listener. setSelectedKind checks a button with
 * the listener detached, so code can mirror a stored kind without it being reported back.
 */
package com.pritelor.multievent.view.sort;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.selbero.azimov.R;

/** The catalog's sort choice: by date (sections featured, today, upcoming, past) or by title (A-Z). */
public class MEGSortView extends RadioGroup {
    public interface Listener {
        void onSortSelected(int kind);
    }

    /**
     * The button at index i has id i + 1 and stands for KINDS[i]: id 1 gives kind 0, and id 2
     * gives kind 2.
     */
    private static final int[] KINDS = {0, 2};
    @Nullable
    private Listener listener;

    public MEGSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        final int[] labels = {R.string.multi_event_sort_date, R.string.multi_event_sort_title};
        for (int i = 0; i < KINDS.length; i++) {
            final RadioButton button = new RadioButton(context);
            button.setId(i + 1);
            button.setText(labels[i]);
            addView(button);
        }
        setOnCheckedChangeListener((group, checkedId) -> {
            // A cleared check arrives as -1, which the checkedId > 0 test drops; id 1 maps back to
            // KINDS[0].
            if (listener != null && checkedId > 0) listener.onSortSelected(KINDS[checkedId - 1]);
        });
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    /** Shows the kind as chosen without telling the listener. */
    public void setSelectedKind(int kind) {
        final Listener current = listener;
        listener = null;
        // A kind not in KINDS checks nothing and leaves the current button as it was.
        for (int i = 0; i < KINDS.length; i++) if (KINDS[i] == kind) check(i + 1);
        listener = current;
    }
}
