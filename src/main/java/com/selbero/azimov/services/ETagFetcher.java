package com.selbero.azimov.services;

import com.selbero.azimov.Controller;
import com.selbero.azimov.agenda.LogUtil;

import app.net.http.interceptor.ApiHttpClient;
import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.ProductManager;

import i.c0;
import i.e0;

import java.io.IOException;

public class ETagFetcher {

    /**
     * Builds a new client on every call and always returns a result object. eTag stays null when
     * the request throws an IOException.
     */
    public static ETagResult fetchETag(final String url) {

        ETagResult result = new ETagResult();

        try {
            AppInfoProvider appInfoProvider = ProductManager.getInstance().getComponent(AppInfoProvider.class);

            //client
            ApiHttpClient.ClientBuilder httpClientBuilder = new ApiHttpClient.ClientBuilder();
            httpClientBuilder.withDefaults();
            httpClientBuilder.withCache(Controller.getContext());
            httpClientBuilder.withAppHeaders(appInfoProvider, true);

            c0 client = httpClientBuilder.prepareBuilder().c();

            // HEAD request
            e0.a requestBuilder = new e0.a();
            requestBuilder.k(url);
            requestBuilder.d();

            // set headers like accept
            requestBuilder.a("Accept", "*/*");
            e0 request = requestBuilder.b();

            // store ETag
            result.eTag = client.a(request).execute().l("ETag");

        } catch (IOException ie) {
            // Network errors are only logged, so callers must treat a null eTag as unknown.
            LogUtil.logDebugWithError("HttpHeadRequest", "Http Error", ie);
        }

        return result;
    }


    /**
     * Head request result container
     */
    public static class ETagResult {
        public String eTag = null;
    }
}
