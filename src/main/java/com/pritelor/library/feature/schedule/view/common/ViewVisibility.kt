/*
 * Extension setters for a View's visibility: visible, invisible while keeping its layout space, or
 * gone.
 */
package com.pritelor.library.feature.schedule.view.common

import android.view.View

/**
 * View visibility extension functions.
 */

fun View.setVisible() {
	visibility = View.VISIBLE
}

fun View.invisible() {
	visibility = View.INVISIBLE
}

fun View.setGone() {
	visibility = View.GONE
}
