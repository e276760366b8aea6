package app.config;

import android.graphics.Bitmap;

import com.selbero.azimov.Settings;
import com.selbero.azimov.StringIds2;

/**
 * Key spelling, including the mixed info_ and INFO_ prefixes, is passed to Settings unchanged and
 * must match the configuration exactly.
 */
public class InfoConfig {

    /**
     * Banner ad duration (measured in seconds). Defaults to 5 seconds.
     */
    public static int getBannerAdDurationSecs() {
        return Settings.getInt("info_banner_ad_duration_secs", 5);
    }

    /**
     * Event name override. Empty if not set.
     */
    public static String getEventName() {
        return Settings.requireString("INFO_event_name", "");
    }

    /**
     * GPS latitude location. Default 0.0.
     */
    public static double getGpsLat() {
        // 0.0 is a valid coordinate, so an unset location cannot be told from one on the equator
        // by value alone.
        return Settings.getDouble("INFO_gps_lat", 0.0);
    }

    /**
     * GPS longitude location. Default 0.0.
     */
    public static double getGpsLong() {
        // The same holds here: 0.0 is also the prime meridian.
        return Settings.getDouble("INFO_gps_long", 0.0);
    }

    /**
     * True if the interstitial picture is tall.
     * Default false.
     */
    public static boolean isInterstitialPictureTall() {
        // The same key is also read as a bitmap by getInterstitialPictureTallBitmap.
        return Settings.getBoolean("INFO_interstitial_picture_tall", false);
    }

    /**
     * Subject of the data officer email, falling back to a string resource.
     */
    public static String getDataOfficerSubject() {
        // The setting wins; without it, the dataOfficerSubject string resource is returned.
        return Settings.getStringResOrDefault("info_info_data_officer_subject", StringIds2.dataOfficerSubject);
    }

    /**
     * Default body of the feedback email.
     */
    public static String getFeedbackBody() {
        return Settings.requireString("info_info_feedback_body", "");
    }

    /**
     * Address of the feedback email.
     */
    public static String getFeedbackEmail() {
        return Settings.getRawString("info_info_feedback_email");
    }

    /**
     * Default subject of the feedback email.
     */
    public static String getFeedbackSubject() {
        return Settings.requireString("info_info_feedback_subject", "");
    }

    /**
     * Default body of the "Tell a friend" message.
     */
    public static String getTellAFriendBody() {
        return Settings.requireString("info_info_tellafriend_body", "");
    }

    /**
     * Subject of the "Tell a friend" message; empty if not set.
     */
    public static String getTellAFriendSubject() {
        return Settings.requireString("info_info_tellafriend_subject", "");
    }

    @Deprecated
    public static String getTellAFriendTwitter() {
        return Settings.getRawString("INFO_info_tellafriend_twitter");
    }

    /**
     * Content used within the info tab.
     */
    public static String getInfoText() {
        return Settings.getRawString("info_info_text");
    }

    /**
     * Website URL. Empty if not set.
     */
    public static String getWebsiteUrl() {
        return Settings.requireString("info_info_website_url", "");
    }

    /**
     * Interstitial duration (measured in seconds). Defaults to 2 seconds.
     */
    public static int getInterstitialDurationSecs() {
        return Settings.getInt("info_interstitial_duration_secs", 2);
    }

    /**
     * Interval between interstitials, in hours. Defaults to 4 hours.
     */
    public static int getInterstitialIntervalHours() {
        return Settings.getInt("INFO_interstitial_interval_hours", 4);
    }

    /**
     * Link of the interstitial picture.
     */
    public static String getInterstitialPictureLink() {
        return Settings.getRawString("INFO_interstitial_picture_link");
    }

    /**
     * Name of the local interstitial picture.
     */
    public static String getInterstitialPictureLocal() {
        return Settings.getRawString("INFO_interstitial_picture_local");
    }

    /**
     * Tall interstitial picture for the given target size.
     */
    public static Bitmap getInterstitialPictureTallBitmap(final int targetWidth, final int targetHeight) {
        // Width and height are passed to Settings.getBitmap unchanged as the target size.
        return Settings.getBitmap("INFO_interstitial_picture_tall", targetWidth, targetHeight);
    }

    /**
     * Tablet interstitial picture for the given target size.
     */
    public static Bitmap getInterstitialPictureIpadBitmap(final int targetWidth, final int targetHeight) {
        return Settings.getBitmap("INFO_interstitial_picture_ipad", targetWidth, targetHeight);
    }

    /**
     * Empty if not set; separate from getWebsiteUrl, which reads info_info_website_url.
     */
    public static String getWebvcWebsiteUrl() {
        return Settings.requireString("INFO_webvc_website_url", "");
    }

}
