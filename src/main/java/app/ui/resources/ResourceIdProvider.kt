/*
 * Resolves a theme attribute to an integer through the context's theme.
 */
package app.ui.resources

import android.content.Context
import com.selbero.azimov.StringIds
import com.selbero.azimov.model.ThemeUtils

/**
 * Provides ids of resources.
 */
class ResourceIdProvider(private val context: Context) : ResourceIdSource {

    /**
     * Resolved on each read rather than cached.
     */
    override val resourceId: Int
        get() {
            return ThemeUtils.resolveThemeInt(context, StringIds.themeAttrId)
        }
}
