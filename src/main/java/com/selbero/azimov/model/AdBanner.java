/*
 * Picks the advertising banners for a screen and loads each banner's text, link and picture lazily
 * from the advertising_banners table. loadBannersForFragment finds a page key from the fragment's
 * navigation parameters or its class, then creates serial-only AdBanner objects. Their fields are
 * filled later through bannerQuery when loadData runs. populateView either streams a picture URL
 * to the callback or, when no URL is found, reads a stored image column and hands the bitmap to
 * the same callback.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.agenda.Callbacks;
import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.fragments.AttendeeListFragment;
import com.selbero.azimov.fragments.BaseConnectionFragment;
import com.selbero.azimov.fragments.BaseDataFragment;
import com.selbero.azimov.fragments.CategoryListFragment;
import com.selbero.azimov.fragments.EventListFragment2;
import com.selbero.azimov.fragments.EventListFragment3;
import com.selbero.azimov.fragments.FavoritesListFragment;
import com.selbero.azimov.fragments.IndexListFragment;
import com.selbero.azimov.fragments.NavigationFragment2;
import com.selbero.azimov.fragments.VenueCategoryFragment;
import com.selbero.azimov.events.NavigationRequest;

import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.SQLException;

public final class AdBanner extends DataObject implements Listing {

    String text;
    String linkUrl;

    Date timeStart;
    Date timeStop;

    Double gpsLat;
    Double gpsLong;

    public AdBanner(long serial) {
        super(serial);
    }

    /**
     * Returns the banners linked to the page key of the given fragment.
     */
    public static ArrayList<Listing> loadBannersForFragment(Context ctx, Fragment historyPage) {

        ArrayList<Listing> banners = new ArrayList<Listing>();

        try {
            // An empty key is the starting point, so a fragment of neither navigation type goes
            // straight to the class-based fallback below.
            String page = "";
            if (historyPage instanceof NavigationFragment2) {
                NavigationRequest item = ((NavigationFragment2) historyPage).getNavigation();
                if (item != null)
                    page = item.getParam("page");
            } else if (historyPage instanceof BaseDataFragment) {
                NavigationRequest item = ((BaseDataFragment) historyPage).getNavigationItem();
                if (item != null)
                    page = item.getParam("page");
            }

            // The explicit "page" parameter wins; the instanceof chain runs only when it is
            // missing or empty. The first matching branch sets the key, so a fragment matching
            // several branches gets the earliest one. An unmatched fragment keeps "", which the
            // query below then uses as the page value.
            if (TextUtils.isEmpty(page)) {
                if (historyPage instanceof EventListFragment3)
                    page = "events_az";
                else if (historyPage instanceof EventListFragment2)
                    page = "event_categories";
                else if (historyPage instanceof CategoryListFragment)
                    page = "index_categories";
                else if (historyPage instanceof IndexListFragment)
                    page = "indexes";
                else if (historyPage instanceof FavoritesListFragment)
                    page = "venues";
                else if (historyPage instanceof VenueCategoryFragment)
                    page = "venue_categories";
                else if (historyPage instanceof AttendeeListFragment)
                    page = "attendees";
                else if (historyPage instanceof BaseConnectionFragment)
                    page = "favorites";
            }

            // The join keeps only banners linked to this page, and the LIKE argument is bound to
            // "banner", so other ad types are left out.
            String query = "SELECT serial"
                    + " FROM advertising_banners"
                    + " JOIN advertising_links ON serial = serial_ref AND page = ?"
                    + " WHERE ad_type LIKE ?";
            // The sort_order column is optional in the schema; when it is absent, rows fall back
            // to serial order so the result order stays stable.
            if (Database.columnExists(DatabaseProvider.getDatabase(), "advertising_banners", "sort_order")) {
                query += " ORDER BY sort_order";
            } else {
                query += " ORDER BY serial";
            }
            final Database db = DatabaseProvider.getDatabase();

            Cursor c = db.rawQuery(query, new String[]{ page, "banner" });
            if (c != null) {
                while (c.moveToNext()) {
                    // Only the serial is read here; each banner's other fields load on demand
                    // through loadData and bannerQuery.
                    AdBanner banner = new AdBanner(c.getInt(0));
                    banners.add(banner);
                }
                c.close();
            }
        }
        catch (Throwable iex) {
            // Any failure is logged and the list built so far is returned, so callers get an empty
            // or partial list rather than an exception.
            LogUtil.logTaggedErrorWithThrowable("Ad", "getBannersForPage()", iex);
        }

        return banners;
    }

    /**
     * Column positions drive readRow: column 0 (text) goes into name, sponsor into text, link_url
     * into linkUrl, then the two times, the two coordinates, and picture_url into description.
     */
    private static final ObjectHydrator bannerQuery = new ObjectHydrator(
            "SELECT text, sponsor, link_url, time_start, time_stop, gps_lat, gps_long, picture_url "
            + " FROM advertising_banners"
            + " WHERE serial = ?1") {

        @Override
        protected void readRow(DataObject o, Cursor c) throws SQLException {
            AdBanner object = (AdBanner) o;
            object.name = Database.getStringOrDefault(c, 0, null);
            object.text = Database.getStringOrDefault(c, 1, null);
            object.linkUrl = Database.getStringOrDefault(c, 2, null);
            object.timeStart = Database.getDate(c, 3);
            object.timeStop = Database.getDate(c, 4);
            object.gpsLat = Database.getDoubleOrNull(c, 5);
            object.gpsLong = Database.getDoubleOrNull(c, 6);
            // Defaulting to "" means description is non-null after a load, so getPictureUrl
            // returns this value rather than running its own query.
            object.description = Database.getStringOrDefault(c, 7, "");
        }

    };

    @Override
    public String getTableName() {
        return "advertising_banners";
    }

    @Override
    protected final void loadData() {
        bannerQuery.hydrate2(this);
    }

    @Override
    public String getDescription() {
        // The link URL is returned as the description, after making sure the row has been
        // hydrated.
        ensureLoaded();
        return linkUrl;
    }

    @Override
    public void populateView(Context context, boolean isLandscape, boolean isTablet, Callbacks.ImageCallback callback) {
        // A non-empty URL is loaded asynchronously; otherwise the picture is read from an image
        // column and delivered at once with a null URL.
        String imageUrl = getPictureUrl(isLandscape, isTablet);
        if (TextUtils.isEmpty(imageUrl)) {
            String column = "picture";
            // Landscape mode prefers the landscape picture columns
            if (isLandscape) {
                // On a landscape tablet the dual landscape picture is tried before the plain one;
                // on a landscape phone the full landscape, then the iPad picture, then the plain
                // one.
                column = isTablet ? "ifnull(picture_landscape_dual,picture)" : "coalesce(picture_landscape_full,picture_ipad,picture)";
            }

            Bitmap image = loadImage(column);
            callback.onImageLoaded(null, image, false);
        }
        else {
            ImageUtil.UrlBitmapLoader.create(imageUrl, callback).load();
        }

    }

    public String getPictureUrl(boolean isLandscape, boolean isTablet) {
        // description doubles as the cache for the picture URL, so once it is non-null the
        // orientation and tablet flags are no longer consulted.
        if (description == null) {
            String column = "picture_url";
            if (isLandscape) {
                // Each CASE turns an empty string into NULL so COALESCE moves on. For example,
                // with picture_url_landscape_full = '' and picture_ipad_url = 'b.png', a landscape
                // phone gets 'b.png'.
                column = isTablet ? "COALESCE( CASE picture_url_landscape_dual WHEN '' THEN null ELSE picture_url_landscape_dual END, picture_url )" :
                        "COALESCE( CASE picture_url_landscape_full WHEN '' THEN null ELSE picture_url_landscape_full END, CASE picture_ipad_url WHEN '' THEN null ELSE picture_ipad_url END, picture_url)";
            }

            description = getString(column);
        }
        return description;
    }

}
