/*
 * Sends a blocking HTTP HEAD request to a URL and returns that response's ETag header. The OkHttp
 * client is built with the app's defaults, a cache and app info headers. The result object's eTag
 * stays null when the server sends no ETag or the request fails with an IOException.
 */
package com.selbero.azimov.services;

import com.selbero.azimov.Controller;
import com.selbero.azimov.agenda.LogUtil;

import app.net.http.interceptor.ApiHttpClient;
import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.ProductManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class ETagFetcher {

    public static ETagResult fetchETag(final String url) {

        ETagResult result = new ETagResult();

        try {
            AppInfoProvider appInfoProvider = ProductManager.getInstance().getComponent(AppInfoProvider.class);

            //client
            ApiHttpClient.ClientBuilder httpClientBuilder = new ApiHttpClient.ClientBuilder();
            httpClientBuilder.withDefaults();
            httpClientBuilder.withCache(Controller.getContext());
            httpClientBuilder.withInfoHeaders(appInfoProvider, true);

            // The client is built again on every call; none is kept between fetches.
            OkHttpClient client = httpClientBuilder.prepareBuilder().build();

            // HEAD request
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.head();

            // set headers like accept
            requestBuilder.addHeader("Accept", "*/*");
            Request request = requestBuilder.build();

            // store ETag
            try (Response response = client.newCall(request).execute()) {
                result.eTag = response.header("ETag");
            }

        } catch (IOException ie) {
            // Only IOException is caught; any other exception from building or sending the request
            // reaches the caller.
            LogUtil.logDebugWithError("HttpHeadRequest", "Http Error", ie);
        }

        return result;
    }


    /**
     * Head request result container
     */
    public static class ETagResult {
        /**
         * Stays null unless a response actually carried an ETag header.
         */
        public String eTag = null;
    }
}
