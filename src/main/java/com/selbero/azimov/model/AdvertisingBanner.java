/*
 * Loads one advertising_banners row by serial through a shared hydrator and picks the picture to
 * show for the device's form factor. The description field does double duty. readRow stores
 * picture_url in it, and getPictureUrl caches its resolved URL there. populateView loads the
 * resolved URL through ImageUtil. When that URL is empty, it hands the callback an image read from
 * the stored picture columns instead.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.agenda.Callbacks;
import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.ImageUtil;

import java.util.Date;

import net.sqlcipher.SQLException;

public class AdvertisingBanner extends DataObject implements Listing {
	/**
	 * readRow reads columns by position, so the SELECT list and the indexes below must change
	 * together.
	 */
	private static final ObjectHydrator query = new ObjectHydrator(
	    "SELECT text, sponsor, link_url, time_start, time_stop, gps_lat, gps_long, picture_url " +
        " FROM advertising_banners WHERE serial = ?1" ) {
        @Override
        protected void readRow(DataObject record, Cursor c) throws SQLException {
            final AdvertisingBanner rec = (AdvertisingBanner) record;
            rec.name = Database.getStringColumn(c, 0, null);
            rec.sponsor = Database.getStringColumn(c, 1, null);
            rec.linkUrl = Database.getStringColumn(c, 2, null);
            rec.timeStart = Database.getDateColumn(c, 3);
            rec.timeStop = Database.getDateColumn(c, 4);
            rec.gpsLat = Database.getDoubleColumn(c, 5);
            rec.gpsLong = Database.getDoubleColumn(c, 6);
            // picture_url defaults to "" rather than null. getPictureUrl's null check then treats
            // it as already resolved.
            rec.description = Database.getStringColumn(c, 7, "");
        };
    };

	String sponsor;
	String linkUrl;
	Date timeStart;
	Date timeStop;
	Double gpsLat;
	Double gpsLong;

	public AdvertisingBanner(long serial) {
		super(serial);
	}

	@Override
	public String getDescription() {
		ensureLoaded();
		return linkUrl;
	}

	@Override
	public void populateView(Context context, boolean isTablet, boolean isLandscape,
			Callbacks.ImageCallback callback) {

		String url = getPictureUrl(isTablet, isLandscape);

		if (TextUtils.isEmpty(url)) {

			// no picture url, fall back to the stored picture columns
			callback.onImageLoaded(null,
					loadImage(isTablet ? isLandscape ? "ifnull(picture_landscape_dual,picture)" :
							"coalesce(picture_landscape_full,picture_ipad,picture)" : "picture"), false);
		} else {
			ImageUtil.UrlBitmapLoader.create(url, callback).load();
		}
	}

	public String getPictureUrl(boolean isTablet, boolean isLandscape) {
		if (description == null) {

			// Each CASE turns '' into NULL so that COALESCE skips blank URLs. Tablet landscape
			// tries the dual URL, then picture_url. Tablet portrait tries landscape_full, then
			// ipad, then picture_url.
			String extrasField =
					isTablet ? isLandscape ? "COALESCE( CASE picture_url_landscape_dual WHEN '' THEN null ELSE picture_url_landscape_dual END, picture_url )" : "COALESCE( CASE picture_url_landscape_full WHEN '' THEN null ELSE picture_url_landscape_full END, CASE picture_ipad_url " +
							"WHEN '' THEN null ELSE picture_ipad_url END, picture_url)"
							: "picture_url";

			description = getString(extrasField);
		}

		return description;
	}

	@Override
	protected final void loadData() {
        // Fills the fields declared above plus name and description from the shared statement.
        query.hydrate2(this);
	}
	
	@Override
	public String getTableName() {
		return "advertising_banners";
	}
}
