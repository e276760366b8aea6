/*
 * A schedule list screen whose items are filtered by query parameters read from the presenter's
 * uri. The view model is shared through the activity and built lazily; its first read parses the
 * uri into a filter and picks the title. On every start the fragment subscribes to the view
 * model's states and renders each one. It also sets the action bar title, styled with a custom
 * font and the toolbar colour. The empty view takes its icon tint and texts from the same view
 * binder and router.
 */
package com.pritelor.library.feature.schedule.view

import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.core.feature.agenda.schedule.ScheduleIcons
import app.schedule.IdRes
import app.schedule.LayoutRes
import app.schedule.ScheduleThemeDefaults
import app.schedule.ScheduleViewComponent
import app.extensions.get as getScreenComponent2
import app.component.shortcut.ProductManager
import com.selbero.azimov.agenda.CustomFontManager
import com.selbero.azimov.model.ThemeUtils
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

open class ScheduleFragment2 : ScheduleListFragment() {

    /**
     * Fetched once per fragment instance from the ProductManager singleton. It supplies the view
     * model factory, the uri parser and the toolbar colours used below.
     */
    override val viewBinder: ScheduleViewComponent =
        ProductManager.getInstance().getScreenComponent2(ScheduleViewComponent::class)

    /**
     * The instance is scoped to the activity, but the filter block runs once per fragment, on its
     * first read. If presenter or its uri is null, no filter is applied and title stays null.
     */
    override val viewModel: ScheduleListViewModel by lazy {
        ViewModelProvider(requireActivity(), viewBinder.filterState)[ScheduleListViewModel::class.java]
            .also { vm ->
                // parse the uri parameters for the view model
                (presenter)?.uri?.let {
                    // An explicit "title" query parameter wins over the router's default
                    // filtered-list title.
                    title =  it.getQueryParameter("title") ?: featureService.scheduleRouter.filteredListTitle

                    vm.applyFilter(viewBinder.viewState.parse(it))
                }
            }
    }

    override val layoutResId: Int = LayoutRes.list

    override val emptyViewId: Int = IdRes.emptyView

    override val recyclerViewId: Int = IdRes.emptyMessage

    /**
     * Stays null until the lazy viewModel has been read, so it must not be used before that.
     */
    private var title: String? = null

    override fun onStart() {
        super.onStart()

        // Clearing first stops a restart from leaving an earlier subscription alive next to the
        // new one.
        disposables.clear()
        // Reading viewModel here runs its lazy init, which sets title before the toolbar styling
        // below uses it. Loading runs on io and results arrive on the main thread, where renderState
        // touches views.
        disposables += viewModel.viewStates
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    onLoadError(it)
                },
                onNext = {
                    renderState(it)
                }
            )

        // style the title with the custom font
        (activity as? AppCompatActivity)?.supportActionBar?.let {
            // create spannable
            it.title = CustomFontManager.getInstance(requireContext())
                .styleText(title, resources.getInteger(ScheduleThemeDefaults.titleStyle)).apply {
                    // The colour span covers the whole styled text, from 0 to its length, with no
                    // span flags.
                    setSpan(ForegroundColorSpan(viewBinder.scheduleToolbar.titleColor),
                        0, length, 0)
                }
        }
    }

    override fun createEmptyView(view: View): EmptyView {
        // The icon may be null if the builder yields nothing; the tint is applied only when an
        // icon was built.
        val icon = ThemeUtils.DrawableBuilder.fromResource(ScheduleIcons.noContent).build()?.apply {
            setTint(viewBinder.scheduleToolbar.iconColor)
        }

        return EmptyView.Builder.forView(view.findViewById(emptyViewId)).apply {
            setSlot(0)
            setTitle(featureService.scheduleRouter.filteredListEmptyTitle)
            setMessage(featureService.scheduleRouter.filteredListEmptySubtitle)
            setIcon(icon)
        }.build()
    }
}
