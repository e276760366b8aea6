/*
 * Sends every Glide image load of a GlideUrl through an OkHttp client made by the app's
 * ApiHttpClient builder. Images are fetched with that client's auth header, info headers and HTTPS
 * upgrade step. Glide calls registerComponents while it sets itself up.
 */
package com.pritelor.ui

import android.content.Context
import app.component.shortcut.AppInfoProvider
import app.extensions.productInstance
import app.net.http.interceptor.ApiHttpClient
import com.bumptech.glide.Glide
import com.pritelor.core.user.UserManager
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream

/**
 * A custom [AppGlideModule] implementation that makes all image requests in the app go through
 * the app's own HTTP client.
 */
class AzimovAppGlideModule :
    AppGlideModule() {
    override fun registerComponents(
        context: Context,
        glide: Glide,
        registry: Registry
    ) {
        // UserManager and AppInfoProvider come from productInstance(), so that instance must exist
        // by the time Glide first initializes.
        val client = ApiHttpClient.ClientBuilder().apply {
            withAuthHeader(productInstance().getComponent(UserManager::class.java))
            withInfoHeaders(productInstance().getComponent(AppInfoProvider::class.java))
            withHttpsUpgrade()
        }.build()

        // Replace, unlike append, drops Glide's default GlideUrl-to-InputStream loaders, so the
        // OkHttp loader is the only one used.
        glide.registry.replace(
            GlideUrl::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(client)
        )
    }

    /**
     * Returning false stops Glide from scanning the manifest for older GlideModule entries.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}
