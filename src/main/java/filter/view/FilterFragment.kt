/*
 * Shows a screen of filter widgets built from the view model's FilterData and sends user edits
 * back as intents. onCreate loads the filter and its strings, and onCreateView binds the layout.
 * onViewCreated then waits for the first data and builds one widget per item through the
 * registry's factory. Each later state updates the apply button and pushes selected values into
 * the widgets by position, and an applied state closes the activity. Widget selection and state
 * streams are throttled and forwarded with the item index, so filterViews must stay aligned with
 * the data items.
 */
package filter.view

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.component.shortcut.ProductManager
import app.filters.view.FilterViewComponent
import com.selbero.azimov.R
import app.filters.FilterComponent
import app.filters.navigation.FilterNavItem
import com.pritelor.library.feature.filters.view.intent.FilterIntent
import app.filter.model.FilterData
import app.filter.state.FilterAction
import app.filter.state.FilterViewState
import app.filter.strings.FilterStrings
import com.pritelor.library.feature.schedule.view.ScheduleFragmentBase
import com.pritelor.library.feature.schedule.view.common.setGone
import com.pritelor.library.feature.schedule.view.common.setVisible
import com.jakewharton.rxbinding2.view.clicks
import com.selbero.azimov.agenda.updates.ScreenViewTracker
import com.selbero.azimov.agenda.CustomFontManager
import com.selbero.azimov.model.ThemeUtils
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

open class FilterFragment :
    ScheduleFragmentBase<FilterData, FilterIntent, FilterViewState, FilterAction>() {
    /**
     * Taken from the activity's ViewModelProvider, so every fragment in the same activity gets
     * this one instance, and it outlives the fragment's own recreation.
     */
    override val viewModel: FilterViewModel by lazy {
        ViewModelProvider(
            requireActivity(),
            featureService.viewModelFactory
        ).get(FilterViewModel::class.java)
    }
    protected open val filterComponent by lazy {
        ProductManager.getInstance().getComponent(FilterComponent::class.java)
            .registry
    }
    protected open val featureService by lazy {
        ProductManager.getInstance().getProvider(FilterViewComponent::class.java)
    }
    protected open val themeProvider by lazy {
        featureService.themeFor(requireContext())
    }
    /**
     * Read from the presenter in onCreate and may stay null; it is passed as is to the registry
     * for both the strings and the view factory.
     */
    protected open var filterId: String? = null
    /**
     * Starts true and becomes false on the first onPause. On the first start initializeViews
     * subscribes the widgets once data arrives, so onStart only resubscribes them after a pause.
     */
    protected open var renderOnResume: Boolean = true

    protected open lateinit var semantics: FilterStrings
    /**
     * One slot per data item, in the same order; a null slot means the item's type got no widget.
     */
    protected open var filterViews: List<FilterView?>? = null
    protected open lateinit var linearLayout: LinearLayout
    protected open lateinit var constraintContainer: ConstraintLayout
    protected open lateinit var applyButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        filterId = presenter?.getParam("filter_id")
        viewModel.sendIntent(FilterIntent.Load(filterId))
        // Must be set here, because onCreateOptionsMenu, onViewCreated and renderState read this
        // lateinit value and would throw if it were still unset.
        semantics = filterComponent.semanticsFor(filterId)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.filters, menu)
        val resetItem = menu.findItem(R.id.action_reset)
        val resetButton = resetItem.actionView as TextView
        // Reset only goes to the view model; the widgets change when the resulting state reaches
        // renderState.
        resetButton.setOnClickListener {
            viewModel.sendIntent(FilterIntent.Reset)
        }
        resetButton.setText(semantics.resetText)
        resetButton.setTextColor(themeProvider.resetTextColor)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // These lateinit views are assigned here, so anything that touches them, including
        // onStart's click subscription, relies on onCreateView having run first.
        val view = inflater.inflate(R.layout.fragment_filters, container, false)
        constraintContainer = view.findViewById(R.id.cl_filter_container)
        linearLayout = view.findViewById(R.id.ll_filter_list)
        applyButton = view.findViewById(R.id.btn_apply)
        return view
    }

    protected open fun initializeViews(filterData: FilterData) {
        // Clears the previous children first so a rebuild never adds widgets twice.
        linearLayout.removeAllViews()
        // Items whose type yields no view are not shown, but keep a null slot so that views stay at
        // their items' positions.
        filterViews = filterData.items.orEmpty().map {
            // Looks up the factory again and creates a new widget for each item, chosen by the
            // item's type.
            val filterView = filterComponent.filterFor(filterId)
                .createFilterView(it.type, requireContext())

            filterView?.apply {
                setupFilter(it.id, semantics, themeProvider, it.options, it.value)
                // Items without a value keep whatever state setupFilter gave the widget.
                it.value?.let { value -> bindFilterItem(value) }
                linearLayout.addView(view)
            }
        }
        emptyView.setState(0)
        emptyView.setState(8)
        applyButton.setVisible()
        linearLayout.setVisible()

        linearLayout.setBackgroundColor(themeProvider.backgroundColor)
        constraintContainer.setBackgroundColor(themeProvider.backgroundColor)

        // Subscribed only after filterViews is filled, since an earlier call would find no widgets
        // to subscribe.
        subscribeSelections()
    }

    override fun renderState(viewState: FilterViewState) {
        viewState.data?.let {
            // Example: with 5 values and resultCount 5 the button shows the all text, with
            // resultCount 0 the none text, and with resultCount 3 the count text for 3. When both
            // numbers are 0 the first branch wins, but the button is still disabled.
            applyButton.text = when {
                it.values.size == it.resultCount -> {
                    semantics.applyAllButtonText
                }
                it.resultCount == 0 -> {
                    semantics.applyNoneButtonText
                }
                else -> {
                    semantics.getFilterCountText(it.resultCount)
                }
            }
            applyButton.isEnabled = (it.resultCount > 0)

            // Widgets are refreshed only when at least one item is selected; otherwise they keep
            // their current content.
            if (it.items.orEmpty().any { item -> item.isSelected }) {
                syncFilterViews(it)
            }
        }

        applyButton.setBackgroundColor(themeProvider.applyButtonColor)
        applyButton.setVisible()
        linearLayout.setVisible()
        emptyView.setGone()

        // Closes the whole activity, after the button and list have already been updated for this
        // state.
        if (viewState.applied) {
            requireActivity().finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                requireActivity().finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        renderOnResume = false
    }

    override fun onResume() {
        super.onResume()
        trackScreenView()
    }

    override fun onStart() {
        super.onStart()
        // States are rendered on the main thread; a stream error goes to showError and ends this
        // subscription.
        disposables += viewModel.filterViewState.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = ::showError, onNext = { state ->
                renderState(state)
            })

        // Clicks are moved to an io thread before the Apply intent is sent, so the view model
        // receives it off the main thread.
        disposables += applyButton.clicks()
            .observeOn(Schedulers.io())
            .subscribe {
                viewModel.sendIntent(FilterIntent.Apply)
            }

        // After a pause the widgets already exist, so their streams are subscribed again here
        // instead of waiting for initializeViews.
        if (!renderOnResume) {
            subscribeSelections()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        actionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(true)
            val icon = resources.getDrawable(R.drawable.ic_back, null).apply {
                setTint(themeProvider.backIconTint)
            }
            setHomeAsUpIndicator(icon)
            setBackgroundDrawable(
                ColorDrawable(
                    ThemeUtils.resolveColor(
                        context,
                        R.color.toolbar
                    )
                )
            )
        }

        EmptyView.Builder.forView(emptyView)
            .setSlot(-1)
            .setTitle(semantics.emptyViewErrorTitle)
            .setMessage(semantics.viewErrorSubtitle)
            .build()

        actionBar?.run {
            val text = CustomFontManager.getInstance(requireContext())
                .styleText(
                    semantics.filtersTitle,
                    resources.getInteger(R.integer.title_font)
                )

            text.setSpan(
                ForegroundColorSpan(themeProvider.titleColor),
                0,
                text.length,
                0
            )

            setTitle(text)
        }

        // Builds the widgets once. The first state that carries data passes, and take(1) ends the
        // stream. If the stream completes without data, singleOrError reports an error to
        // showError. The cast removes the nullable type for initializeViews.
        disposables += viewModel.filterViewState
            .subscribeOn(Schedulers.io())
            .filter { state -> state.data != null }
            .take(1)
            .map { it.data }
            .cast(FilterData::class.java)
            .singleOrError()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::initializeViews, this::showError)
    }

    override fun createEmptyView(view: View): EmptyView {
        return view.findViewById(R.id.ev_filters)
    }

    override fun showError(error: Throwable?) {
        super.showError(error)
        // The list and apply button are hidden on any error, including a failed first load.
        applyButton.visibility = View.GONE
        linearLayout.visibility = View.GONE
    }

    protected open fun clearViews() {
        applyButton.visibility = View.GONE
        linearLayout.visibility = View.GONE
        linearLayout.removeAllViews()
    }

    protected open fun syncFilterViews(filterData: FilterData) {
        // zip stops at the shorter list, so extra items or widgets are skipped, and null slots
        // keep each widget paired with its own item.
        filterViews?.zip(filterData.items.orEmpty())?.forEach { (filterView, item) ->
            if (item.isSelected) {
                item.value?.let { value -> filterView?.bindFilterItem(value) }
            }
        }
    }

    protected open fun subscribeSelections() {
        filterViews?.forEachIndexed { index, filterView ->
            // An item without a view has nothing to subscribe.
            if (filterView == null) return@forEachIndexed
            disposables += filterView.selectionOutput
                .throttleFirst(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .subscribe {
                    // The index is the view's position in filterViews, which is its item's position.
                    viewModel.sendIntent(FilterIntent.SelectionChanged(index, it))
                }

            // stateOutput is optional. Widgets that keep the null default get no state
            // subscription, and a disposable is added only when one was created.
            filterView.stateOutput
                ?.throttleFirst(50, TimeUnit.MILLISECONDS)
                ?.subscribeOn(Schedulers.computation())
                ?.subscribe {
                    viewModel.sendIntent(FilterIntent.StateChanged(index, it))
                }
                ?.let { disposables += it }
        }
    }

    protected open fun trackScreenView() {
        // Runs on every resume and uses the action bar's current title; nothing is tracked when
        // there is no presenter.
        presenter?.let { nav ->
            val title = actionBar?.title.toString()
            ScreenViewTracker.trackScreenViewAlternate(FilterNavItem(nav, title))
        }
    }
}
