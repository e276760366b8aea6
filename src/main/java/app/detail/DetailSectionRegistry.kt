package app.detail

import android.database.Cursor
import com.selbero.azimov.contracts.CursorItem
import com.selbero.azimov.contracts.TabHost
import com.selbero.azimov.model.DataObject

/**
 * Defines a registry for detail sections.
 */
interface DetailSectionRegistry {

    /**
     * Fetches a cursor item section provider for the given style.
     *
     * @param style the style id
     * @return the matching provider, null if nothing matches
     */
    fun getSectionProvider(style: String): ((Cursor, TabHost, DataObject) -> CursorItem)?

    /**
     * Returns a list of the known section styles.
     */
    fun listStyles(): List<String>

    /**
     * Registers a new section provider by style.
     *
     * @param style the style
     * @param detailsSectionProvider the section provider
     */
    fun registerSection(style: String, detailsSectionProvider: (Cursor, TabHost, DataObject) -> CursorItem)
}
