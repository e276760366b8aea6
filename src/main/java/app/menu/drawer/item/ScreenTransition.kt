package app.menu.drawer.item

import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * Makes the side-menu row of a feature; null leaves the standard row.
 */
interface ScreenTransition {
    fun createView(inflater: LayoutInflater, container: ViewGroup?): ScreenView? = null
}

/**
 * A side-menu row made by a ScreenTransition.
 */
interface ScreenView
