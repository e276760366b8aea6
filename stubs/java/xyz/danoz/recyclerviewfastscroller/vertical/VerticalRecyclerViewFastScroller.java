/*
 * Stand-in for recyclerviewfastscroller's VerticalRecyclerViewFastScroller (xyz.danoz, its Central build needs
 * the old android.support classes): a vertical bar whose handle follows a RecyclerView's scroll position;
 * dragging the handle scrolls the list there and, while dragging, shows the adapter's section (when the
 * adapter is a SectionIndexer) in the section indicator.
 */
package xyz.danoz.recyclerviewfastscroller.vertical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.SectionIndicator;

/**
 * Unlike the library's scroller, which takes the colours of its bar and handle from XML
 * attributes, this one reads nothing from attrs or defStyle beyond what View reads. It always
 * paints a light grey line with a grey handle that is at most 48 dp tall.
 */
public class VerticalRecyclerViewFastScroller extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private RecyclerView recyclerView;
    private SectionIndicator<Object> sectionIndicator;
    private float progress;
    private boolean dragging;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (dragging) return;
            int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
            setProgress(range > 0 ? (float) rv.computeVerticalScrollOffset() / range : 0f);
        }
    };

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @SuppressWarnings("unchecked")
    public void setSectionIndicator(SectionIndicator<?> sectionIndicator) {
        this.sectionIndicator = (SectionIndicator<Object>) sectionIndicator;
        showIndicator(false);
    }

    /** Moves the handle to a point of the bar, 0 (top) to 1 (bottom). */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    private float handleHeight() {
        return Math.min(48 * density, getHeight() - getPaddingTop() - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - handleHeight()) * progress;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(2 * density);
        canvas.drawLine(centerX, getPaddingTop(), centerX, getHeight() - getPaddingBottom(), paint);
        paint.setColor(Color.GRAY);
        canvas.drawRect(centerX - 3 * density, top, centerX + 3 * density, top + handleHeight(), paint);
    }

    private void showIndicator(boolean shown) {
        if (sectionIndicator instanceof View) ((View) sectionIndicator).setVisibility(shown ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                showIndicator(true);
                // fall through: the list jumps to the touch
            case MotionEvent.ACTION_MOVE:
                float track = getHeight() - getPaddingTop() - getPaddingBottom() - handleHeight();
                setProgress(track > 0 ? (event.getY() - getPaddingTop() - handleHeight() / 2) / track : 0f);
                scrollList();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                showIndicator(false);
                return true;
        }
        return false;
    }

    private void scrollList() {
        RecyclerView.Adapter<?> adapter = recyclerView == null ? null : recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) return;
        int position = Math.round(progress * (adapter.getItemCount() - 1));
        recyclerView.scrollToPosition(position);
        if (sectionIndicator == null) return;
        sectionIndicator.setProgress(progress);
        if (adapter instanceof SectionIndexer) {
            SectionIndexer indexer = (SectionIndexer) adapter;
            Object[] sections = indexer.getSections();
            int section = indexer.getSectionForPosition(position);
            if (sections != null && section >= 0 && section < sections.length) sectionIndicator.setSection(sections[section]);
        }
    }
}
