package com.pritelor.ui;

import android.view.View;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry point for Glide requests that go through the app's Glide module (AzimovAppGlideModule and the
 * loaders registered on Glide's registry), as Glide's annotation processor would generate it.
 */
public final class GlideApp {
    private GlideApp() {}

    @NonNull
    public static RequestManager with(@NonNull View view) {
        return Glide.with(view);
    }
}
