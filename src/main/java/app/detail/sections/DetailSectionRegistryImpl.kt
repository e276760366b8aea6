/*
 * Keeps section providers in a map keyed by style; registering a style a second time replaces the
 * earlier provider.
 */
package app.detail.sections

import android.database.Cursor
import app.detail.DetailSectionRegistry
import com.selbero.azimov.contracts.CursorItem
import com.selbero.azimov.contracts.TabHost
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Share

/**
 * Defines a registry for detail sections.
 */
open class DetailSectionRegistryImpl : DetailSectionRegistry {
    private val sectionProviders = mutableMapOf<String, (Cursor, TabHost, DataObject) -> CursorItem>()

    override fun getSectionProvider(style: String): ((Cursor, TabHost, DataObject) -> CursorItem)? {
        // An unregistered style gives null, which callers must handle.
        return sectionProviders[style]
    }

    override fun listStyles(): List<String> {
        // Built-in styles from the share channel come first, then the registered styles in the
        // order they were first added, because mutableMapOf keeps insertion order.
        val keys = Share.ShareChannel.getAllStyles()
        keys.addAll(sectionProviders.keys)
        return keys
    }

    override fun registerSection(style: String, detailsSectionProvider: (Cursor, TabHost, DataObject) -> CursorItem) {
        sectionProviders[style] = detailsSectionProvider
    }


}
