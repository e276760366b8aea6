package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ViewIds;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.agenda.TextThemer;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.model.ViewUtils;
import com.selbero.azimov.view.ViewHolder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

/**
 * Base of the cursor list adapters: a row layout per cursor row (getLayoutResId), a
 * {@link ViewHolder} of the row's views (tag ViewIds.viewHolder), the row tagged with its item id and
 * clicked through the click listener, and small binders (text, visibility, images, section headers
 * shown where the section value changes from the row before).
 */
public abstract class CursorAdapter2 extends CursorAdapter {

    protected final Context context, appContext, adapterContext;
    protected FragmentActivity activity, fragmentActivity;
    protected View.OnClickListener clickListener, itemClickListener, onClickListener;
    /** rows shown inside a detail page */
    protected boolean detailsMode;
    /** rows built with the themed context of the host */
    protected boolean themed;
    protected boolean showCoverImage;
    /** side padding of the section headers, in dp */
    protected int sidePadding;
    /** title, loading and collapsible state of the list section the adapter fills (search results) */
    protected String sectionTitle;
    protected boolean loading = true, collapsible = true;

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public CursorAdapter2(Context context, Cursor cursor, View.OnClickListener clickListener) {
        super(context, cursor, 0);
        this.context = context;
        this.appContext = context.getApplicationContext();
        this.adapterContext = context;
        if (context instanceof FragmentActivity) {
            activity = fragmentActivity = (FragmentActivity) context;
        }
        this.clickListener = itemClickListener = onClickListener = clickListener;
    }

    // ---- the row layout (one hook under its three names)

    protected int getLayoutResId(Cursor cursor) {
        return getLayoutRes(cursor);
    }

    protected int getLayoutRes(Cursor cursor) {
        return getLayoutId(cursor);
    }

    protected int getLayoutId(Cursor cursor) {
        return 0;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(getLayoutResId(cursor), parent, false);
        ViewHolder holder = new ViewHolder();
        collectViews(view, holder);
        view.setTag(ViewIds.viewHolder, holder);
        return view;
    }

    private static void collectViews(View view, ViewHolder holder) {
        if (view.getId() != View.NO_ID) {
            holder.putView(view.getId(), view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectViews(group.getChildAt(i), holder);
            }
        }
    }

    /** Rows click through the click listener. */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        setClickListener(getClickableView(view), clickListener);
        // a search section's title above its first row
        if (!TextUtils.isEmpty(sectionTitle)) {
            bindHeader(context, view, cursor, c -> c.getPosition() == 0 ? sectionTitle : null, null);
        }
    }

    public void setCursor(Cursor cursor) {
        changeCursor(cursor);
    }

    public void load() {
        notifyDataSetChanged();
    }

    public void initialize() {
        notifyDataSetInvalidated();
    }

    /** Drops the current rows (closes the cursor). */
    public void clear() {
        changeCursor(null);
    }

    protected ViewHolder getViewHolder(View view) {
        return (ViewHolder) view.getTag(ViewIds.viewHolder);
    }

    protected ViewHolder getHolder(View view) {
        return getViewHolder(view);
    }

    protected View getClickableView(View view) {
        return view;
    }

    protected View getContentView(View view) {
        return view;
    }

    /** Gives a row made outside newView its view holder. */
    protected void setupView(View view) {
        ViewHolder holder = new ViewHolder();
        collectViews(view, holder);
        view.setTag(ViewIds.viewHolder, holder);
    }

    /** Fills a row's content with the row layout. */
    protected void populateContent(ViewGroup content) {
        LayoutInflater.from(context).inflate(getLayoutResId(getCursor()), content, true);
    }

    protected void setClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
            view.setClickable(listener != null);
        }
    }

    // ---- the item of a row

    protected void setRowTag(View view, Object tag) {
        view.setTag(tag);
    }

    protected void setRowId(View view, long id) {
        view.setTag(id);
    }

    protected void setRowId(View view, int id) {
        view.setTag(id);
    }

    protected void setItemTag(View view, long id) {
        view.setTag(id);
    }

    protected void bindTag(View view, Object tag) {
        view.setTag(tag);
    }

    /** The item id a row is tagged with, or -1. */
    protected long getItemIdForView(View view) {
        Object tag = view.getTag();
        return tag instanceof Number ? ((Number) tag).longValue() : -1;
    }

    protected int getIdColumnIndex(Cursor cursor) {
        return cursor.getColumnIndex("_id");
    }

    protected int getNameColumnIndex(Cursor cursor) {
        return cursor.getColumnIndex("name");
    }

    protected int getSortColumn(Cursor cursor) {
        return getNameColumnIndex(cursor);
    }

    protected boolean isEditable() {
        return false;
    }

    protected Drawable getDefaultDrawable(Context context) {
        return null;
    }

    // ---- binders

    protected void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text != null ? text : "");
        }
    }

    protected void setTextSafe(TextView view, CharSequence text) {
        setText(view, text);
    }

    protected void bindText(TextView view, CharSequence text) {
        setText(view, text);
    }

    protected void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The image of an ImageView, else the background. */
    protected void setIcon(View view, Drawable drawable) {
        if (view != null) {
            ViewUtils.applyDrawable(view, drawable);
        }
    }

    protected void setDrawable(View view, Drawable drawable) {
        setIcon(view, drawable);
    }

    protected void setBackgroundColor(View view, Integer color) {
        if (view != null && color != null) {
            view.setBackgroundColor(color);
        }
    }

    /** The text, in the colour (when given), with the icon before it. */
    protected void setLabel(TextView view, CharSequence text, Integer color, Drawable icon) {
        if (view == null) {
            return;
        }
        setText(view, text);
        if (color != null) {
            view.setTextColor(color);
        }
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
    }

    /** The image at the url (the placeholder until it loads), or the placeholder without a url. */
    protected void setImage(ImageView view, String url, Drawable placeholder) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            view.setImageDrawable(placeholder);
            return;
        }
        ImageUtil.ImageLoader loader = ImageUtil.ImageLoader.createFromString(view, url);
        loader.setPlaceholder(placeholder);
        loader.load();
    }

    protected void loadImage(ImageView view, String url, Drawable placeholder) {
        setImage(view, url, placeholder);
    }

    protected void bindImage(String url, ImageView view, Drawable placeholder) {
        setImage(view, url, placeholder);
    }

    protected void bindImageDrawable(String url, ImageView view, Drawable placeholder) {
        setImage(view, url, placeholder);
    }

    /** Shows the search text in bold wherever it occurs (ignoring case) in the row's texts. */
    protected void highlightSearch(Context context, View view, Cursor cursor, String search) {
        if (TextUtils.isEmpty(search)) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                highlightSearch(context, ((ViewGroup) view).getChildAt(i), cursor, search);
            }
        } else if (view instanceof TextView && ((TextView) view).getText() != null) {
            TextView textView = (TextView) view;
            SpannableString text = new SpannableString(textView.getText());
            String lower = text.toString().toLowerCase(Locale.getDefault());
            String query = search.toLowerCase(Locale.getDefault());
            for (int at = lower.indexOf(query); at >= 0; at = lower.indexOf(query, at + query.length())) {
                text.setSpan(new StyleSpan(Typeface.BOLD), at, at + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(text);
        }
    }

    protected void highlightSearchText(Context context, View view, Cursor cursor, String search) {
        highlightSearch(context, view, cursor, search);
    }

    protected void applyTextStyle(TextView view, Context context) {
        TextThemer.applyPrimaryTextColors(Collections.singletonList(view));
    }

    protected TextView getShowMoreView(View view) {
        return view.findViewById(ResourceIds2.showMoreText);
    }

    /** Each field's column value in the row's view with the field's name (hidden when empty). */
    protected void bindFields(Context context, View view, Cursor cursor, List<String> fields,
            List<String> defaults, List<String> formats) {
        for (int i = 0; i < fields.size(); i++) {
            String field = fields.get(i);
            int index = cursor.getColumnIndex(field);
            String value = index >= 0 ? cursor.getString(index) : null;
            if (TextUtils.isEmpty(value) && defaults != null && i < defaults.size()) {
                value = defaults.get(i);
            }
            if (value != null && formats != null && i < formats.size() && formats.get(i) != null) {
                value = String.format(formats.get(i), value);
            }
            View target = view.findViewById(ViewUtils.getResourceId("id", field));
            if (target instanceof TextView) {
                setText((TextView) target, value);
                setVisible(target, !TextUtils.isEmpty(value));
            }
        }
    }

    // ---- section headers

    /**
     * Shows the section header (ResourceIds2.sectionHeader) with the value of the column where it
     * differs from the row before; hides it elsewhere.
     */
    protected void bindSection(Context context, View view, Cursor cursor, String column) {
        bindHeader(context, view, cursor, c -> sectionValue(c, column), null);
    }

    protected void bindSectionSubtitle(Context context, View view, Cursor cursor, String column) {
        bindSection(context, view, cursor, column);
    }

    /**
     * The header of the row's group (the first of the group columns that has a value), with the
     * subtitle column's value under it.
     */
    protected void bindGroupHeader(Context context, View view, Cursor cursor, List<String> groupColumns,
            String subtitleColumn) {
        bindHeader(context, view, cursor, c -> groupValue(c, groupColumns), sectionValue(cursor, subtitleColumn));
    }

    private static String groupValue(Cursor cursor, List<String> columns) {
        if (columns != null) {
            for (String column : columns) {
                String value = sectionValue(cursor, column);
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        }
        return null;
    }

    private static String sectionValue(Cursor cursor, String column) {
        int index = column != null ? cursor.getColumnIndex(column) : -1;
        return index >= 0 ? cursor.getString(index) : null;
    }

    private void bindHeader(Context context, View view, Cursor cursor, Function<Cursor, String> valueOf,
            String subtitle) {
        ViewGroup header = view.findViewById(ResourceIds2.sectionHeader);
        if (header == null) {
            return;
        }
        String title = valueOf.apply(cursor);
        boolean display = !TextUtils.isEmpty(title);
        int position = cursor.getPosition();
        if (display && position > 0 && cursor.moveToPrevious()) {
            display = !TextUtils.equals(valueOf.apply(cursor), title);
            cursor.moveToPosition(position);
        }
        header.removeAllViews();
        if (display) {
            ViewUtil.DialogBuilder builder = ViewUtil.DialogBuilder.create(context, title);
            builder.setSidePadding(sidePadding);
            if (subtitle != null) {
                builder.setSecondaryText(subtitle);
            }
            header.addView(builder.build(), new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        setVisible(header, display);
    }
}
