package app.core.component.navigation.drawer

import android.content.Context
import android.widget.ImageView
import com.selbero.azimov.agenda.ImageUtil

/**
 * Loads the icons of the side menu's items: a drawable's name or an image's URL.
 */
open class NavigationLoader(private val context: Context) {

    open fun loadIcon(view: ImageView, icon: String) {
        ImageUtil.ImageLoader.createFromString(view, icon).setHideOnFailure(true).load()
    }
}
