/*
 * Ties the push features to a push service and tag manager that it creates lazily. onReady starts
 * the service and subscribes the favourite-tag sync. The other members expose the service as
 * consent state and as the token and parameter name, the tag manager as the tag service, and a
 * local inbox source. Nothing is built until first read, and favTagSync uses whichever tagManager
 * a subclass provides.
 */
package com.pritelor.push.urbanairship

import app.consent.ConsentManager
import app.core.push.inbox.source.MessageSource
import app.feature.Feature
import app.notifications.AppComponent
import app.push.favtags.FavTagSync
import app.push.favtags.PushTagService
import com.pritelor.push.urbanairship.config.GeoPushConfig
import com.pritelor.push.urbanairship.inbox.LocalMessageSourceFactory
import com.pritelor.push.urbanairship.service.AirshipPushService
import com.pritelor.push.urbanairship.service.AirshipTagManager
import com.selbero.azimov.R
import com.selbero.azimov.Settings

/**
 * The push component on Urban Airship: its push service (opt-in), its tag manager, and the tags
 * kept in step with the event, the device and the favourites once the component is ready.
 */
open class AirshipComponent : AppComponent {

    /**
     * Open so a subclass can supply another service; built on first read.
     */
    open val pushService: AirshipPushService by lazy { AirshipPushService(GeoPushConfig()) }

    open val tagManager: AirshipTagManager by lazy { AirshipTagManager() }

    /**
     * Built on the first onReady from the tagManager in effect then.
     */
    private val favTagSync by lazy { FavTagSync(tagManager) }

    /**
     * The service is started before the tag sync subscribes.
     */
    override fun onReady() {
        pushService.start()
        favTagSync.subscribeToTags()
    }

    override fun getPushState(): ConsentManager = pushService

    override val pushTagService: PushTagService get() = tagManager

    override val pushRegistration = object : AppComponent.PushRegistration {
        // The token is the service's name and the parameter name its key.
        override val token: String? get() = pushService.name
        override val parameterName: String get() = pushService.key
    }

    /**
     * Each call makes a new Feature, which isFavoritesEnabled reads on every access.
     */
    override fun tagsFeature(): Feature = object : Feature {
        override val path: String = "/tags"
    }

    override fun getFeatures() = object : AppComponent.Features {
        // Read from the config on every access, not cached.
        override val isLocationEnabled: Boolean get() = pushService.config.isEnabled
        override val isFavoritesEnabled: Boolean get() = tagsFeature().isEnabled
    }

    /**
     * One source, made on first call, serves every inbox() caller.
     */
    private val inboxSource by lazy { LocalMessageSourceFactory().createMessageSource() }

    override fun inbox(): MessageSource = inboxSource

    override fun getInboxStrings() = object : AppComponent.InboxStrings {
        // Each title comes from its setting key, with the string resource as fallback.
        override fun getEmptyTitle() = Settings.requireString("SEMANTICS_inbox_empty_title", R.string.inbox_empty_title)
        override fun getErrorTitle() = Settings.requireString("SEMANTICS_inbox_error_title", R.string.inbox_error_title)
    }
}
