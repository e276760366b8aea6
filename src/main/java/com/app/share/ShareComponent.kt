/*
 * Gives the share feature its builders: a ShareIntentFactory bound to the component's context with
 * new ShareSemantics, and a PreviewProvider.
 */
package com.app.share

import android.content.Context
import app.component.Payload
import com.app.share.feature.provider.PreviewProvider
import com.app.share.feature.semantics.ShareSemantics
import e.c.a0.k.intent.ShareIntentFactory

/** The share feature: builds the share intents and previews. */
open class ShareComponent(private val context: Context) : Payload {
    /**
     * Each call returns a new factory; both methods are open so a subclass can supply others.
     */
    open fun shareIntentFactory(): ShareIntentFactory = ShareIntentFactory(context, ShareSemantics())

    /**
     * Uses the context passed in, not the one the component holds.
     */
    open fun previewProvider(context: Context): PreviewProvider = PreviewProvider(context)
}
