package app.config;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.StringIds2;

/**
 * The custom hosts come from Settings keys read raw; the default host comes from string resources.
 */
public class AuthUrls {

    /**
     * Custom API host.
     */
    public static String getCustomApiHost() {
        return Settings.getRawString("AUTH_custom_api_host");
    }

    /**
     * Custom website host.
     */
    public static String getCustomWebHost() {
        return Settings.getRawString("AUTH_custom_web_host");
    }

    /**
     * Additional custom website host.
     */
    public static String getCustomWebHostSecondary() {
        return Settings.getRawString("AUTH_custom_web_host_2");
    }

    /**
     * The default host, read from the string resources.
     */
    public static String getAuthDefaultHost() {
        // Needs Controller to hold a context before the first call.
        return Controller.getContext().getString(StringIds2.defaultAuthHost);
    }

}
