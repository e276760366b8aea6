/*
 * Tile that opens a configured address. The address is parsed on each getRoute call.
 */
package com.selbero.azimov.model.profile;

import android.content.Context;
import android.net.Uri;

import com.selbero.azimov.Controller;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.events.NavigationRequest;

public class WebsiteProfileItem extends ProfileItem {

    private final String url;

    public WebsiteProfileItem(String name, String url) {
        super(name);
        this.url = url;
    }

    @Override
    public NavigationRequest getRoute() {

        final Uri uri = Uri.parse(url);

        final Context ctx = Controller.getAppContext();
        final String appScheme = ctx.getString(StringIds.appSchemeId);

        final NavigationRequest request;
        // A relative URI, or one using the app's own scheme, becomes an in-app route; any other
        // scheme, such as https, goes to the "/web" route with the full url attached.
        if (uri.isRelative() || appScheme.equals(uri.getScheme())) {
            request = new NavigationRequest(uri);
        } else {
            request = new NavigationRequest("/web");
            request.setUrl(url);
        }

        return request;
    }

    @Override
    public boolean isVisible(final Context context) {
        return true;
    }

    @Override
    protected String getBackgroundIconName() {
        return "my_profile_website_bg";
    }

}
