package app.config;

import com.selbero.azimov.Settings;

public class ApiUrls {

    /**
     * (Optional) URL override for the upload server URL. Used to upload images
     */
    public static String getImageUploadUrl() {
        // API_url_upload_image wins, then CONFIG_psn_image_upload_url, then the built-in proxy URL
        // when neither is set.
        return Settings.requireString("API_url_upload_image", Settings.requireString("CONFIG_psn_image_upload_url", "https://util.example/proxy/image"));
    }

    /**
     * Tickets availability URL.
     */
    public static String getTicketsAvailabilityUrl() {
        return Settings.getRawString("API_url_tickets_availability");
    }

}
