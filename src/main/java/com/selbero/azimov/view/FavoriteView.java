/*
 * Shows the favourite toggle of a list row and can draw a separator line down its left edge. bind
 * wraps the item in a FavoriteRowAction, takes the icon and click listener from it, and swaps the
 * icon whenever that action reports a change. The separator flag and colour live in fields read
 * only by onDraw, so their setters just invalidate the view.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.contracts.FavoriteItem;
import com.selbero.azimov.events.FavoriteRowAction;
import com.selbero.azimov.model.DataObject;

/**
 * The favourite toggle of a row: shows the icon of the item's favourite state, toggles it on click
 * and may draw a coloured separator line along its left edge.
 */
public class FavoriteView extends AppCompatImageView {

    private final Paint separatorPaint = new Paint();
    private boolean separatorEnabled;
    private FavoriteItem favorite;

    public FavoriteView(Context context) {
        this(context, null);
    }

    public FavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The line is two dp thick, converted to pixels by screen density; at density 3 it is 6
        // px.
        separatorPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void bind(DataObject item, String key, FragmentActivity activity) {
        // Keeps the separator setting the view already has.
        bind(item, key, activity, separatorEnabled);
    }

    public void bind(DataObject item, String key, FragmentActivity activity, boolean separatorEnabled) {
        favorite = new FavoriteRowAction(item);
        setSeparatorEnabled(separatorEnabled);
        setImageDrawable(favorite.getIcon());
        setOnClickListener(favorite.createClickListener(activity, this));
        favorite.addChangeListener(() -> setImageDrawable(favorite.getIcon()));
    }

    public void setSeparatorColor(int color) {
        separatorPaint.setColor(color);
        invalidate();
    }

    public void setSeparatorEnabled(boolean enabled) {
        separatorEnabled = enabled;
        invalidate();
    }

    public void setFavoriteVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the image, so the line lies on top of it over the full height.
        if (separatorEnabled) {
            canvas.drawLine(0, 0, 0, getHeight(), separatorPaint);
        }
    }
}
