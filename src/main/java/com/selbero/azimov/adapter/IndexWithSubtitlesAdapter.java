package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.PluralIds;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.agenda.ArrayUtils;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.ViewUtils;
import com.selbero.azimov.model.userdata.SectionKeys;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewHolder;

import app.config.SemanticStrings;
import app.config.SettingsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Index of event types. Rows can have group headers, section subtitles or keyed section headers,
 * and images load through a ThrottledImageLoader.
 */
public class IndexWithSubtitlesAdapter extends CursorAdapter2 {

    /** Indicates that rows without a sort order are sorted by the name index */
    protected boolean showSubtitle = true;

    /**
     * The ThrottledImageLoader running for this adapter
     */
    private ThrottledImageLoader imageLoader = new ThrottledImageLoader();

    /**
     * the names of the grouping columns
     */
    protected List<String> groupColumns;

    /**
     * The name of the column to use as the subtitle heading
     */
    protected String subtitleColumn;

    /**
     * Indicates that this adapter will return items as a grouped section
     */
    protected boolean grouped;

    /**
     * Cached placeholder drawable
     */
    protected Drawable defaultDrawable;

    /** The column index of the top right image */
    protected int topRightImageColumn;

    /**
     * Whether to show the section title
     */
    protected boolean showTitle;

    public IndexWithSubtitlesAdapter(FragmentActivity context, View.OnClickListener listener) {
        super(context, null, listener);
        activity = context;

        // The default grouping is the group name, followed by the category name only when
        // subcategory headers are enabled.
        groupColumns = new ArrayList<>(2);

        groupColumns.add("event_type_event_type_category_links__group_name");

        if (SettingsKt.isSubcategoryListHeadersEnabled()) {
            groupColumns.add("event_type_category__name");
        }

        // Find the column index
        topRightImageColumn = EventType.getProjection().indexOfName("event_type.top_right_image_url");
    }

    /**
     * Add group column
     */
    public void addGroupColumn(String groupColumn) {
        // The column is inserted at position 0, ahead of the defaults. When called repeatedly, the
        // last added column comes first.
        groupColumns.add(0, groupColumn);
    }

    /**
     * Bind details to the section subtitle view
     */
    protected void bindSectionHeader(View view, Cursor c, long groupKey) {
        final ViewHolder holder = getHolder(view);

        final LinearLayout sectionSubtitle =
                (LinearLayout) holder.getView(ResourceIds2.sectionHeader);

        if (sectionSubtitle != null) {
            boolean display = false;

            // The position is saved because the comparison below moves the cursor to the previous
            // row.
            final int position = c.getPosition();

            // Get the key
            int key = SectionKeys.sectionKey(groupKey);

            // Position 0, or -1 before the first row, always shows a header.
            if (position <= 0) {
                // This is the first item, always display the section title
                display = true;
            } else {
                // Otherwise, compare the current key with the previous key
                c.moveToPrevious();

                // Determine the previous key
                long previousGroup = c.getLong(EventType.getProjection().indexOfName("_id"));

                // Get the key for this item
                int prevKey = SectionKeys.sectionKey(previousGroup);

                // Compare keys, display only if keys do not match
                display =
                        prevKey != key;

                // Return to previous state
                c.moveToPosition(position);
            }

            if (display) {
                // Remove all views
                sectionSubtitle.removeAllViews();

                // Build current title
                final String currentTitle = SemanticStrings.favoriteDegreeTier() + " "  + key;

                // Create the dialog builder
                final ViewUtil.DialogBuilder builder =
                        ViewUtil.DialogBuilder.create(context, currentTitle);
                builder.setSidePadding(sidePadding);

                // Add the dialog view
                sectionSubtitle.addView(builder.build(), new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                setVisible(sectionSubtitle, true);
            } else {
                // Hide
                setVisible(sectionSubtitle, false);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);

        // Attach the loader to the recycled view
        imageLoader.attachView(convertView);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // Notify the image loader of a new frame
        imageLoader.onFrame();

        // Get the holder
        final ViewHolder holder = getHolder(view);

        // Read the event type data
        final long eventTypeId = cursor.getLong(EventType.getProjection().indexOfName("_id"));
        final String name =
                cursor.getString(EventType.getProjection().indexOfName("event_type.name"));
        final String pictureUrl =
                cursor.getString(EventType.getProjection().indexOfName("event_type.picture_url"));
        final boolean registrationRequired =
                cursor.getInt(EventType.getProjection().indexOfName("event_type.display_style")) == 1;
        final String rowType =
                cursor.getString(EventType.getProjection().indexOfName("event_type.details_display_type"));
        final EventType eventType = new EventType(eventTypeId);

        // A column index of 0 or less means no icon name, and bindIcon then hides the icon.
        final String[] iconName = new String[] { topRightImageColumn > 0 ? cursor.getString(topRightImageColumn) : null };

        // Bind state
        bindTag(view, eventTypeId);

        // Bind the section header
        bindCustomAttributes(context, view, cursor, eventTypeId);

        // Bind favorite
        bindFavorite(view, eventType);

        // Set name
        final TextView indexNameV =
                (TextView) holder.getView(ResourceIds2.nameText);
        bindText(indexNameV, name);

        // Subtitle
        bindRowSubtitle(holder, cursor);

        // Bind image
        bindImage(context, holder, eventType, pictureUrl, rowType);

        // Bind the corner icon
        bindCornerIcon(holder, registrationRequired);

        // Bind icon layout
        bindIcon(context, holder, iconName[0]);

        // Bind showing the event count
        bindEventCount(context, holder, cursor);
    }

    /**
     * Returns the placeholder drawable, cached after the first call
     */
    protected Drawable getPlaceholderDrawable(Context context, EventType eventType) {
        if (defaultDrawable == null) {
            // The drawable is cached from the first call's placeholder type. Later rows of other
            // types reuse that same drawable.
            defaultDrawable = ViewUtil.getPlaceholder(context, eventType.getDisplayKind());
        }
        return defaultDrawable;
    }

    /**
     * Set the subtitle column for this adapter
     */
    public void setSubtitleColumn(String attribute) {
        subtitleColumn = attribute;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        final View view = super.newView(context, cursor, viewGroup);

        // When a new view is created, notify that the list was scrolled
        imageLoader.onScroll();

        return view;
    }

    /**
     * Binds the event count to the view
     */
    protected void bindEventCount(Context context, ViewHolder holder, Cursor cursor) {

        final TextView eventCountV =
                (TextView) holder.getView(ResourceIds2.eventCount);

        // Hide if needed
        if (!SettingsKt.isIndexRowSubtitle2Shown()) {
            setVisible(eventCountV, false);
            return;
        }

        // Get the count of events
        final int count = SettingsKt.isIndexRowSubtitle2Shown()
                && SettingsKt.isIndexEventCountShown() ? cursor.getInt(
                EventType.getProjection().indexOfName("'event_type.event_count'")) : 0;
        // A zero count hides the view. The count is both the plural quantity and the format
        // argument, so 1 and 5 pick different forms.
        if (count > 0 && SettingsKt.isIndexEventCountShown()) {

            bindText(eventCountV,
                    context.getResources().getQuantityString(PluralIds.eventCount,
                            count, count));

            setVisible(eventCountV, true);

        } else {
            setVisible(eventCountV, false);
        }
    }

    /**
     * Renders the favorite
     */
    protected void bindFavorite(View root, EventType eventType) {
        final FavoriteView fav =
                (FavoriteView) root.findViewById(ResourceIds2.favorite);

        fav.bind(eventType, "", activity,
                SettingsKt.isFavoriteSeparatorEnabledFor("index"));
    }

    /**
     * Binds the categories
     */
    protected void bindRowSubtitle(ViewHolder holder, Cursor cursor) {

        // Load category
        int categoryIndex = EventType.getProjection().indexOfName("event_type_category__name");
        String category = null;

        // Check the category index
        if (-1 != categoryIndex && SettingsKt.isSubcategoryListHeadersEnabled()) {
            category = cursor.getString(categoryIndex);
        }

        final TextView secondaryNameV =
                (TextView) holder.getView(ResourceIds2.subtitle);

        if (SettingsKt.isIndexRowSubtitleShown()) {

            // Use the entity name if the cursor has that column
            String entityName = null;
            String subtitle = "";
            int entityNameIndex;
            // A missing entity_name column is expected. The exception is swallowed and the index
            // is set to -1.
            try {
                entityNameIndex = cursor.getColumnIndexOrThrow("entity_name");
            } catch (Exception ex) {
                LogUtil.logVerbose("IndexWithSubtitlesAdapter", "Error in setSubtitle");
                entityNameIndex = -1;
            }
            if (entityNameIndex > -1) {
                entityName = cursor.getString(entityNameIndex);
            }

            // Unwrap subtitle
            final String eventTypeSubtitle = cursor.getString(EventType.getProjection().indexOfName("event_type.subtitle"));

            // Precedence is event_type.subtitle first, then entity_name, then the categories.
            if (TextUtils.isEmpty(eventTypeSubtitle)) {

                // Set entity name, if available
                if (!TextUtils.isEmpty(entityName)) {

                    subtitle = entityName;
                } else if (!TextUtils.isEmpty(category)) {

                    // Build from the categories, skipping duplicates
                    for (String part : category.split(",")) {

                        if ( !ArrayUtils.contains(subtitle.split(","),
                                part.trim(), true)) {

                            // Add divider
                            if (!TextUtils.isEmpty(subtitle)) {
                                subtitle += ", ";
                            }

                            // Add the part
                            subtitle += part;
                        }
                    }
                }
            } else {
                subtitle = eventTypeSubtitle;
            }

            // Only set text if it exists
            if (!TextUtils.isEmpty(subtitle)) {
                bindText(secondaryNameV,
                    subtitle);
                setVisible(secondaryNameV, true);
            } else {
                setVisible(secondaryNameV, false);
            }
        } else {
            setVisible(secondaryNameV, false);
        }
    }

    /**
     * Bind image to the adapter
     */
    protected void bindImage(Context context, ViewHolder holder, EventType eventType, String pictureUrl, String rowType) {

        // Cover image
        final ImageView coverImageV =
                (ImageView) holder.getView(ResourceIds2.coverImage);

        if (coverImageV != null) {

            // See if we need to set the thumbnail
            boolean rowThumbnail =
                    SettingsKt.isRowThumbnailShownFor(rowType);
            // The row type decides per row whether the thumbnail shows.
            if (rowThumbnail) {

                setVisible(coverImageV, true);

                // Each load is keyed by the event type id.
                imageLoader.loadImage(eventType.getSerial(), coverImageV,
                        pictureUrl, getPlaceholderDrawable(context, eventType));

            } else {
                // Make sure it's hidden
                setVisible(coverImageV, false);
            }
        }
    }

    /**
     * Bind the corner icon
     */
    protected void bindCornerIcon(ViewHolder holder, boolean registrationRequired) {

        final View topRightImage = holder.getView(ResourceIds2.cornerIcon);

        // The registration icon is built anew on each bind; other rows get the default drawable.
        if (registrationRequired) {
            // Use the registration icon

            final ThemeUtils.DrawableBuilder builder =
                    ThemeUtils.DrawableBuilder.create(context);
            builder.setIcon(StringIds.registrationIcon);

            setDrawable(topRightImage,
                    builder.build());
        } else {
            // Use the default drawable
            setDrawable(topRightImage,
                    getDefaultDrawable(context));
        }
    }

    @Override
    protected int getSortColumn(Cursor c) {

        // Should we use the name as group?
        // Check if the first row has a sort order
        boolean hasSortOrder = false;
        if (c != null) {
            final int position = c.getPosition();
            // Only the first row's sort order decides the sort column for the whole list.
            if (c.moveToFirst()) {
                // Is the sort order not empty?
                hasSortOrder = !TextUtils.isEmpty(c.getString(EventType.getProjection().indexOfName("event_type.sort_order")));
            }
            // Return to previous position
            c.move(position);
        }

        // The list sorts by name_index only when the first row has an empty sort order and
        // showSubtitle is true.
        if (!hasSortOrder && showSubtitle) {
            return EventType.getProjection().indexOfName("event_type.name_index");
        }

        return super.getSortColumn(c);
    }

    /**
     * Bind the section header of the row
     */
    protected void bindCustomAttributes(Context context, View view, Cursor cursor, long objectId) {
        // Precedence is: grouped gives a group header; else a subtitle column gives a section
        // subtitle; else showTitle gives a keyed section header; else no header.
        if (grouped) {
            if (TextUtils.isEmpty(subtitleColumn)) {
                // The default is written into the field, so it remains set even after grouping is
                // turned off.
                subtitleColumn = SemanticStrings.defaultSubtitleColumn();
            }
            bindGroupHeader(context, view, cursor, groupColumns, subtitleColumn);
        } else if (!TextUtils.isEmpty(subtitleColumn)) {
            bindSectionSubtitle(context, view, cursor, subtitleColumn);
        } else if (showTitle) {
            bindSectionHeader(view, cursor, objectId);
        }
    }

    /**
     * Sets the grouping of the objects
     */
    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    /**
     * Set whether to sort by the name index
     */
    public void setShowSubtitle(boolean show) {
        this.showSubtitle = show;
    }

    /**
     * Set whether to show the section title
     */
    public void setShowTitle(boolean show) {
        this.showTitle = show;
    }

    /** Binds the icon */
    protected void bindIcon(Context context, ViewHolder holder, String icon) {

        // Get the drawable icon
        final Drawable iconDrawable = ViewUtils.getIconDrawable(context, icon);

        // Get the layout
        final View iconLayout = holder.getView(ResourceIds2.iconImage);

        // The icon layout is shown only when a drawable was resolved for the icon name.
        if (iconDrawable != null) {

            setVisible(iconLayout, true);

            // Use the drawable icon
            bindImageDrawable(null, (ImageView) iconLayout, iconDrawable);
        } else {

            // Hide
            setVisible(iconLayout, false);
        }
    }

    @Override
    protected int getLayoutRes(Cursor cursor) {
        return ResourceIds3.indexRow;
    }

    /**
     * When needed to show grouped rows
     */
    public IndexWithSubtitlesAdapter(FragmentActivity context, boolean grouped) {

        // This delegates to the one-argument constructor, so rows get its default click listener.
        this(context);
        this.activity = context;
        this.grouped = grouped;
    }

    /**
     * By default, clicking a row opens its event type
     */
    public IndexWithSubtitlesAdapter(FragmentActivity context) {
        this(context, (View view) -> {

            // Get event type serial
            final long eventTypeSerial =
                    (long) view.getTag();

            // Get the event type
            final EventType eventType = new EventType(eventTypeSerial);

            // Open it
            eventType.loadAsync();
        });
    }
}
