/*
 * Fills the content of Google Maps info windows for venue and user-pin markers. One view is
 * inflated in the constructor and rebound on each getInfoContents call, so every marker's window
 * reuses it and each bind must set or hide every field itself. The marker snippet is parsed into a
 * MarkerTag whose type picks the branch and whose id selects the Venue. Venue images that are not
 * cached load asynchronously and, on success, reopen the window so the map redraws it.
 */
package com.selbero.azimov.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.selbero.azimov.Controller;
import com.selbero.azimov.PluralIds;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.agenda.Callbacks;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.contracts.BooleanCallback;
import com.selbero.azimov.model.Venue;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private final View rootView;
    /**
     * Set to false once an uncached load has refreshed a shown info window.
     */
    private boolean firstLoad = true;

    /**
     * Root supplies layout parameters only; with attachToRoot false the view is not added to it.
     */
    public MapInfoWindowAdapter(ViewGroup root) {
        rootView = LayoutInflater.from(Controller.getAppContext()).inflate(ResourceIds3.resLowerQ1, root, false);
    }

    /**
     * Returning null makes the map draw its default window frame and ask getInfoContents for the
     * inside.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // We don't handle this
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        bindMarker(marker, rootView);
        return rootView;
    }

    /**
     * The tag must split into exactly three '-' parts, e.g. "VENUE-42-Hall" gives type VENUE and
     * id 42. The split is limited to three parts, so a title containing '-' stays whole in the
     * last part, and "VENUE-42-" keeps an empty title.
     */
    protected MarkerTag parseTag(Marker marker) {
        // The tag string comes from the marker's snippet, not from Marker.getTag.
        String tag = marker.getSnippet();
        String[] parts = tag.split("-", 3);
        if (parts.length == 3) {
            return new MarkerTag(parts[0], parts[1], parts[2]);
        }
        return null;
    }

    private void bindMarker(Marker marker, View v) {
        ImageView icon = v.findViewById(ResourceIds2.resLowerB4);
        TextView title = v.findViewById(ResourceIds2.resLowerD4);
        TextView text = v.findViewById(ResourceIds2.resLowerC4);

        // Parse the tag
        MarkerTag tag = parseTag(marker);
        if (tag != null) {

            if (tag.type == MarkerTag.MarkerType.VENUE) {
                Venue venue = new Venue(tag.id);
                String image = venue.getDescription2();
                if (!TextUtils.isEmpty(image)) {
                    // The map shows an info window as a rendered snapshot, so an image that
                    // arrives later stays unseen until showInfoWindow runs again; the callback
                    // does that only on a successful load and only while this marker's window is
                    // still open. The cached branch sets neither placeholder nor callback.
                    if (!Callbacks.getInstance().isCached(image)) {
                        ImageUtil.ImageLoader loader = ImageUtil.ImageLoader.createFromString(
                                icon,
                                image
                        );
                        loader.setPlaceholder(
                                ViewUtil.createPlaceholder(Controller.getAppContext(), ViewUtil.PlaceholderType.VENUE)
                        );
                        loader.setLoadCallback(new BooleanCallback() {
                            @Override
                            public void onResult(Boolean aBoolean) {
                                if (Boolean.TRUE.equals(aBoolean) && marker.isInfoWindowShown()) {
                                    firstLoad = false;
                                    marker.showInfoWindow();
                                }
                            }
                        });
                        loader.load();
                    } else {
                        ImageUtil.ImageLoader loader = ImageUtil.ImageLoader.createFromString(
                                icon,
                                image
                        );
                        loader.load();
                    }
                } else {
                    icon.setImageDrawable(
                            ViewUtil.createPlaceholder(Controller.getAppContext(), ViewUtil.PlaceholderType.VENUE)
                    );
                }

                // Set the title
                title.setText(marker.getTitle());
                // The event count wins over the subtitle: 3 events show the event plural for 3
                // even when a subtitle exists; with 0 events the subtitle shows, and with neither
                // the text is hidden. Visibility is set on every path because the view is shared
                // between markers.
                int count = venue.countEvents(true);
                if (count > 0) {
                    String formattedCount = Controller.getAppContext().getResources().getQuantityString(PluralIds.eventCount, count, count);
                    text.setVisibility(View.VISIBLE);
                    text.setText(formattedCount);
                } else {
                    String subtitle = venue.getSubtitle();
                    if (!TextUtils.isEmpty(subtitle)) {
                        text.setVisibility(View.VISIBLE);
                        text.setText(subtitle);
                    } else {
                        text.setVisibility(View.GONE);
                    }
                }
            } else if (tag.type == MarkerTag.MarkerType.USER_PIN) {
                // Load the image
                icon.setImageDrawable(
                        ContextCompat.getDrawable(Controller.getAppContext(), ResourceIds.resIdd)
                );

                // Set the title
                title.setText(marker.getTitle());

                // No details
                text.setVisibility(View.GONE);
            }
        }
    }

    public static class MarkerTag {
        public long id;
        public MarkerType type;
        MarkerTag(String t, String id, String title) {
            this(t, id);
        }

        /**
         * A type string matching neither enum name leaves type null, so bindMarker fills neither
         * branch. The id is parsed as an int, so a non-numeric or out-of-int-range id such as
         * "abc" becomes 0.
         */
        MarkerTag(String t, String id) {
            if (t.equals(MarkerType.VENUE.name())) {
                type = MarkerType.VENUE;
            } else if (t.equals(MarkerType.USER_PIN.name())) {
                type = MarkerType.USER_PIN;
            }

            int idInt = 0;
            try {
                idInt = Integer.parseInt(id);
            } catch (NumberFormatException nfe) {
                // NOP
            }
            this.id = idInt;
        }

        public enum MarkerType {
            VENUE,
            USER_PIN
        }
    }
}
