package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.Collections;

/** The app's web view: pages it loads by URL carry the referrer of the request that opened them. */
public class AzimovWebView extends WebView {
    public String referrer;

    public AzimovWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(referrer)) {
            super.loadUrl(url);
        } else {
            super.loadUrl(url, Collections.singletonMap("Referer", referrer));
        }
    }
}
