/*
 * Recolors the activity's action bar and status bar when a drawer opens or closes and while a list
 * scrolls. attach stores the activity and lets the window draw under a transparent status bar.
 * setActivity builds a new scrollListener each time, so callers must add the current instance to
 * their RecyclerView after attach. The scroll listener and the closed-drawer state share
 * transparentDrawable, whose color follows the scroll position.
 */
package com.pritelor.library.feature.today.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.Interpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.schedule.ResColor
import com.selbero.azimov.model.ThemeUtils

/**
 * Controls status bar transparency and overlap.
 *
 * - Detect scroll to tint the action bar and status bar.
 * - Detect drawer state.
 *
 */
internal class DrawerController(context: Context) : DrawerLayout.DrawerListener {

    /**
     * Starts fully transparent, but the scroll listener overwrites its color with the
     * alpha-blended accent, so applyTransparentBar and onDrawerClosed then show the last scrolled
     * tint.
     */
    private val transparentDrawable = ColorDrawable(Color.TRANSPARENT)
    private val accentDrawable = ColorDrawable(context.getColor(ResColor.accent))
    private var accentColor = context.getColor(ResColor.accent)
    private var statusBarColor = context.getColor(ResColor.drawerStatusBar)
    /**
     * Holds IdleScrollListener until an activity is set and EmptyScrollListener after detach.
     */
    var scrollListener: RecyclerView.OnScrollListener = IdleScrollListener()
        private set
    private var activity: FragmentActivity? = null

    fun attach(activity: FragmentActivity) {

        this.setActivity(activity)

        activity.window?.apply {

            // These flags let content extend beneath the status bar, so the bar's color alone
            // decides what shows through it.
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            statusBarColor = Color.TRANSPARENT
        }
    }

    fun detach() {
        setActivity(null)
    }

    /** Make the action bar and status bar transparent. */
    fun applyTransparentBar() {

        activity?.applyActionBar(transparentDrawable)
        activity?.window?.statusBarColor = transparentDrawable.color
    }

    /** Height of the framework action bar, else of the support action bar, else 0. */
    private fun FragmentActivity.getActionBarHeight(): Int =
        actionBar?.height ?: (this as? AppCompatActivity)?.supportActionBar?.height ?: 0

    /** Styles the framework action bar, or the support action bar when there is none. */
    private fun FragmentActivity.applyActionBar(drawable: Drawable) {
        actionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setBackgroundDrawable(drawable)
            elevation = 0f
        } ?: (this as? AppCompatActivity)?.supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setBackgroundDrawable(drawable)
            elevation = 0f
        }
    }

    // Drawer state listener

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        // do nothing
    }

    override fun onDrawerStateChanged(newState: Int) {
        // do nothing
    }

    override fun onDrawerOpened(drawerView: View) {
        // open
        activity?.apply {
            applyActionBar(accentDrawable)
            window?.apply {
                statusBarColor = this@DrawerController.statusBarColor
            }
        }
    }

    override fun onDrawerClosed(drawerView: View) {
        // close
        activity?.apply {
            // Posting to the drawer view runs the reset on a later turn of the main thread's
            // queue, after the close callback has returned.
            drawerView.post(
                object : Runnable {
                    override fun run() {
                        applyActionBar(transparentDrawable)
                        window.statusBarColor = transparentDrawable.color
                    }
                }
            )
        }
    }

    /**
     * Re-reads the drawer status color and the themed accent from the given activity, so its theme
     * replaces the colors read from the constructor's context.
     */
    fun setActivity(activity: FragmentActivity?) {

        this.activity = activity
        if (activity != null) {
            statusBarColor = activity.getColor(ResColor.drawerStatusBar)
            accentColor = ThemeUtils.resolveColor(activity, ResColor.accent)
            accentDrawable.color = accentColor
            scrollListener =
                object : RecyclerView.OnScrollListener() {
                    private var interpolator: Interpolator = androidx.interpolator.view.animation.FastOutSlowInInterpolator()
                    // The tint fades in over three action bar heights, so a 56 px bar gives a 168
                    // px range.
                    private var scrollRange: Int = activity.getActionBarHeight() * 3

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                        // The height is 0 while the bar has not been laid out, so it is read again
                        // on each scroll until it is nonzero.
                        if (scrollRange == 0)
                            scrollRange = activity.getActionBarHeight() * 3
                        val scroll = recyclerView.computeVerticalScrollOffset().toFloat()
                        // The offset fraction goes through the fast-out-slow-in curve, is clamped
                        // to 0..1 and is scaled to 0..255: with a 168 px range, offset 0 gives
                        // alpha 0 and any offset of 168 px or more gives 255.
                        val alpha =
                            (interpolator.getInterpolation(scroll / scrollRange).coerceIn(
                                0f,
                                1f
                            ) * 255).toInt()
                        val accentScrollable = ColorUtils.setAlphaComponent(accentColor, alpha)

                        transparentDrawable.color = accentScrollable
                        activity.window?.statusBarColor = accentScrollable
                    }
                }
        } else {
            scrollListener = EmptyScrollListener()
        }
    }
}
