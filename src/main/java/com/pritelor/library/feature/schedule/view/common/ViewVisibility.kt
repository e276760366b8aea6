package com.pritelor.library.feature.schedule.view.common

import android.view.View

/**
 * View visibility extension functions.
 */

fun View.visible() {
	visibility = View.VISIBLE
}

/**
 * INVISIBLE keeps the view's layout space; GONE releases it.
 */
fun View.invisible() {
	visibility = View.INVISIBLE
}

fun View.gone() {
	visibility = View.GONE
}
