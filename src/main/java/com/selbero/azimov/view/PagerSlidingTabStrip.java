/*
 * Builds one text tab per page of a ViewPager in a horizontally scrolling row and draws an
 * underline with an indicator under the current tab. setViewPager listens to the pager and builds
 * the tabs; notifyDataSetChanged rebuilds them from the adapter using the current style fields, so
 * most style setters take effect only at the next rebuild, while the colour and height setters
 * repaint at once. Page events update current, the selected state and the scroll position, then go
 * on to the optional listener.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The tabs of a ViewPager (one per page title) in a scrollable strip, with an indicator under the
 * current tab; a tab selects its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout container;
    private final Paint paint = new Paint();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;
    private boolean shouldExpand, allCaps = true;
    private ColorStateList textColor;
    private StateListDrawable tabBackground;
    /**
     * Sizes are in pixels, and a textSize of 0 keeps the TextView's default size; current is the
     * index of the selected tab.
     */
    private int textStyle = Typeface.BOLD, textSize, indicatorColor = 0xFF666666, indicatorHeight = 8, underlineHeight = 2,
            dividerColor = 0x1A000000, tabPadding = 24, current;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets weighted tabs stretch across the strip when together they are narrower than it.
        setFillViewport(true);
        // HorizontalScrollView skips onDraw by default; turning drawing on is what paints the
        // underline and indicator.
        setWillNotDraw(false);
        container = new LinearLayout(context);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        container.removeAllViews();
        PagerAdapter adapter = pager != null ? pager.getAdapter() : null;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A null title gives an empty tab; with allCaps, "Day 1" becomes "DAY 1".
            tab.setText(title == null ? "" : allCaps ? title.toString().toUpperCase() : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setTypeface(null, textStyle);
            if (textSize > 0) tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            if (textColor != null) tab.setTextColor(textColor);
            // Each tab gets its own copy of the background, so one tab's pressed or selected state
            // doesn't show on the others.
            if (tabBackground != null) tab.setBackground(tabBackground.getConstantState().newDrawable());
            // position is a final copy of i, so each tab's click selects its own page.
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            // With shouldExpand every tab has width 0 and weight 1, so the tabs share the width
            // evenly; otherwise each is as wide as its text.
            container.addView(tab, shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Without a pager the first tab is marked current.
        current = pager != null ? pager.getCurrentItem() : 0;
        updateSelection();
    }

    public void refreshTabs() {
        notifyDataSetChanged();
    }

    private void updateSelection() {
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setSelected(i == current);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(dividerColor);
        // The underline spans the whole tab row; the indicator is drawn after it, between the
        // current tab's left and right edges, so it lies on top.
        canvas.drawRect(0, height - underlineHeight, container.getWidth(), height, paint);
        View tab = container.getChildAt(current);
        if (tab != null) {
            paint.setColor(indicatorColor);
            canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        updateSelection();
        // Scrolls so the selected tab's left edge lines up with the strip's left edge, as far as
        // scrolling allows.
        View tab = container.getChildAt(position);
        if (tab != null) smoothScrollTo(tab.getLeft(), 0);
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Of the style setters only this one rebuilds the tabs at once.
        notifyDataSetChanged();
    }

    /**
     * This setter and those for text colour, style, size, background and padding apply only from
     * the next notifyDataSetChanged or refreshTabs.
     */
    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
    }

    public void setTextColor(ColorStateList textColor) {
        this.textColor = textColor;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
    }

    public void setTabBackgroundStateListDrawable(StateListDrawable background) {
        this.tabBackground = background;
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int heightPx) {
        this.indicatorHeight = heightPx;
        invalidate();
    }

    public void setUnderlineHeight(int heightPx) {
        this.underlineHeight = heightPx;
        invalidate();
    }

    /**
     * Takes a colour resource id, resolved here to a colour value.
     */
    public void setDividerColorResource(int resId) {
        this.dividerColor = ContextCompat.getColor(getContext(), resId);
        invalidate();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPadding = paddingPx;
    }
}
