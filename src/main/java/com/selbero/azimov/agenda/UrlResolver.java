package com.selbero.azimov.agenda;

import android.content.Context;

import com.selbero.azimov.Settings;

/**
 * Resolves the configured placeholders ({:KEY:}) of a url before it is opened or shown; a product
 * may supply its own (ProductManager.createUrlResolver).
 */
public class UrlResolver {

    public String resolve(Context context, String url) {
        return Settings.resolvePlaceholders(url);
    }

    public String processUrl(Context context, String url) {
        return resolve(context, url);
    }
}
