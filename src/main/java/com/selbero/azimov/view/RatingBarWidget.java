/*
 * A horizontal row of count equal-width buttons labeled and tagged 1..count. A click reads the
 * button's tag, and setRating marks only the matching child as selected before the listener is
 * told. Calling setRating directly updates the selection without notifying. The initial rating 0
 * leaves no button selected.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A row of numbered choices 1..count; the selected one is shown pressed and reported to the
 * listener.
 */
public class RatingBarWidget extends LinearLayout implements View.OnClickListener {

    public interface OnRatingChangeListener {
        void onRatingSelected(int rating);
    }

    private int rating;
    private OnRatingChangeListener listener;

    public RatingBarWidget(Context context, int count) {
        super(context);
        setOrientation(HORIZONTAL);
        // The tag carries the 1-based rating that onClick reads back. Zero width with weight 1
        // shares the row equally.
        for (int i = 1; i <= count; i++) {
            Button button = new AzimovButton(context);
            button.setText(String.valueOf(i));
            button.setTag(i);
            button.setOnClickListener(this);
            addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
        for (int i = 0; i < getChildCount(); i++) {
            // Child index i stands for rating i + 1, so a rating outside 1..count clears every
            // selection.
            getChildAt(i).setSelected(i + 1 == rating);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The cast relies on the Integer tags set in the constructor.
        setRating((Integer) view.getTag());
        if (listener != null) {
            listener.onRatingSelected(rating);
        }
    }
}
