/*
 * Binds the today header, made of a greeting placed below the top system inset, a horizontal
 * snapping carousel of cards and a background image view. Construction wires the carousel once
 * with a snap helper, a horizontal linear layout, the adapter, a divider and a themed edge glow,
 * and it sets the greeting font. bind then only updates the data, and it redoes the inset padding
 * only when the insets differ from the last ones seen.
 */
package com.pritelor.library.feature.today.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.WindowInsetsCompat
import app.schedule.ResColor
import app.schedule.ResDrawable
import app.schedule.databinding.TodayHeaderBinding
import coil.ImageLoader
import coil.request.ImageRequest
import com.selbero.azimov.Controller
import com.selbero.azimov.agenda.CustomFontManager
import com.selbero.azimov.model.ThemeUtils

class TodayHeaderViewHolder(
    private val binding: TodayHeaderBinding,
    private val imageLoader: ImageLoader,
    private val carouselAdapter: ActionListAdapter,
) : RecyclerView.ViewHolder(binding.root) {
    constructor(parent: ViewGroup, imageLoader: ImageLoader, carouselAdapter: ActionListAdapter) : this(
        TodayHeaderBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        ),
        imageLoader,
        carouselAdapter,
    )

    /**
     * Snap helper for the carousel; also sets up the carousel's layout, adapter, divider and edge effect.
     */
    private val carouselHelper: CarouselSnapHelper =
        CarouselSnapHelper(binding.root.context).apply {
            attachToRecyclerView(binding.carousel)
            val recycler = binding.carousel
            recycler.layoutManager = LinearLayoutManager(binding.root.context, RecyclerView.HORIZONTAL, false)
            recycler.adapter = carouselAdapter

            recycler.addItemDecoration(
                DividerItemDecoration(recycler.context, DividerItemDecoration.HORIZONTAL).apply {
                    // getDrawable can return null, and the !! turns a missing divider drawable
                    // into an exception when the holder is built.
                    setDrawable(recycler.context.getDrawable(ResDrawable.carouselDivider)!!)
                },
            )

            recycler.edgeEffectFactory =
                EdgeFactory(
                    ThemeUtils.resolveColor(recycler.context, ResColor.carouselEdgeEffect),
                )
        }
    /**
     * Starts null, so a first bind with null insets skips the padding step, which would add 0
     * anyway.
     */
    private var windowInsets: WindowInsetsCompat? = null
    /**
     * Captured before any bind changes the padding, so each inset offset starts from the layout's
     * own value: with 16 px padding, an inset of 24 gives 40 and a later inset of 30 gives 46, not
     * 70.
     */
    private val greetingPaddingTop = binding.greeting.paddingTop

    /**
     * Runs after the property initializers above it, so the carousel is already wired when the
     * font is applied.
     */
    init {
        // Use custom font for greeting
        CustomFontManager.getInstance(Controller.getAppContext()).applyDefaultFont(binding.greeting)
    }

    fun bind(header: TodayHeaderVM, insets: WindowInsetsCompat?) {

        // Offset the greeting by the top inset.

        if (windowInsets != insets) {
            // Insets are compared with equals, and null insets add no offset.
            windowInsets = insets
            binding.greeting.apply {

                setPadding(
                    paddingLeft,
                    greetingPaddingTop + (insets?.systemWindowInsetTop ?: 0),
                    paddingRight,
                    paddingBottom,
                )
            }
        }

        binding.greeting.text = header.greeting
        carouselAdapter.submitList(header.cards)
        binding.todayImage.apply {
            imageLoader.a(
                ImageRequest.Builder(context).apply {
                    c(header.backgroundImage)
                    j(binding.todayImage)
                    b(400)
                }.a(),
            )
        }
    }
}
