package com.selbero.azimov.section;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.contracts.CursorItem;
import com.selbero.azimov.contracts.Lifecycle;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.events.ModelGroup;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.favorite.FavConfig;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.view.FavoriteView;

import app.config.SemanticStrings;
import com.squareup.otto.Subscribe;

/**
 * A section that shows a favorite button within a details screen.
 */
public class FavoriteSection2 extends DetailsSection implements Lifecycle {

    /**
     * Creates the section
     *
     * @param section  the record describing the section
     * @param tabHost  the tab host
     * @param dataType a data instance
     */
    public FavoriteSection2(Cursor section, TabHost tabHost, DataObject dataType) {
        super(section, tabHost, dataType);
    }

    private void bindLabel(View container) {
        // The container can be null, for example rootView before the view exists. In that case the
        // label is left alone.
        if (null != container) {
            ((TextView) container.findViewById(R.id.detail_favorite_label)).setText(formatName(item.isSelectable()));
        }
    }

    @Override
    protected View createContent(ViewGroup root) {
        View container = LayoutInflater.from(root.getContext()).inflate(R.layout.page_detail_favorite, root, false);
        FragmentActivity activity = getActivity();
        // Without an activity the button is not bound, and the label and row click are not set up.
        if (null != activity) {
            ((FavoriteView) container.findViewById(R.id.detail_favorite_button)).bind(item, "", activity);
            bindLabel(container);

            // Tapping anywhere on the row forwards to the favorite button, so the label acts like
            // the button.
            container.setOnClickListener(v ->
                container.findViewById(R.id.detail_favorite_button).performClick()
            );
        }
        return container;
    }

    @Override
    public boolean isSelectable() {
        // The row itself is not selectable. Taps go through the click listener instead.
        return false;
    }

    /**
     * Returns the label for the given favorite state
     *
     * @param value whether the item is marked
     * @return the label to display
     */
    protected String formatName(boolean value) {
        // Both labels are built and the flag picks one. toUpperCase here uses the default locale.
        String defaultTitle = SemanticStrings.detailFavoriteAdd(item.name()).toUpperCase();
        String favoriteTitle = SemanticStrings.detailFavoriteAdded(item.name()).toUpperCase();
        return value ? favoriteTitle : defaultTitle;
    }

    /**
     * Section is attachable if the item's type can be a favorite, and it is not the current attendee
     *
     * @return true if the section can be attached
     */
    protected boolean isAttachable() {
        // The signed-in attendee's own profile never shows this section. The serial is compared to
        // the current attendee id.
        if (item instanceof Attendee && item.getSerial() == AttendeeApi.getInstance().getAttendeeId()) {
            return false;
        }

        String favoriteType = item.getDetailsDisplayType();
        // Items with no details display type are never attached.
        if (TextUtils.isEmpty(favoriteType)) {
            return false;
        }
        return FavConfig.getInstance().isFavorite(favoriteType);
    }

    @Override
    public void onResume() {
        MainThreadBus.register(this);
    }

    /**
     * Hides the section if it is not attachable
     *
     * @return the status
     */
    @Override
    public CursorItem.Visibility getStatus() {
        if (isAttachable()) {
            return super.getStatus();
        } else {
            return CursorItem.Visibility.NOT_ATTACHED;
        }
    }

    @Override
    public void onPause() {
        MainThreadBus.unregister(this);
    }

    /**
     * Refreshes the label if the group has an entry for the current data
     *
     * @param group the group to use
     */
    @Subscribe
    public void onFavoriteChange(ModelGroup group) {
        // The label is refreshed only when the change includes this item. The text comes from
        // item.isSelectable().
        if (null != group.findEntry(item)) {
            bindLabel(rootView);
        }
    }
}
