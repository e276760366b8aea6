/*
 * Shows the details of a schedule event: it inflates a layout with a time label, an action row and
 * a status area, then loads the event's session data and binds it into those views. On each
 * resume, once the content exists, loadSession looks up the event's object identifier and turns
 * the event into SessionData. It maps that data through a type-specific transformer and passes it
 * through the page builder and the scheduleItems use case. It then keeps the matching item,
 * converts it with the schedule view model and binds its time, extra data and actions. Collection
 * runs in the activity's lifecycle coroutine scope.
 */
package com.pritelor.library.feature.schedule.view.details

import android.database.Cursor
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.coroutineScope
import com.pritelor.actions.integration.view.ActionBarPresenter
import com.pritelor.actions.integration.view.ActionInvocationProcessor
import com.pritelor.actions.integration.view.ActionViewFactory
import com.pritelor.actions.integration.view.ActionViewRow
import com.pritelor.library.feature.schedule.view.adapter.ScheduleDateFormatter
import com.pritelor.library.feature.schedule.view.widget.binding.PlaceholderExtraDataBinder
import com.pritelor.library.feature.schedule.view.session.DaySectionViewModel
import com.pritelor.library.feature.schedule.view.session.NoTimeScheduleItem
import com.pritelor.library.feature.schedule.view.session.ScheduleSessionDetails
import com.selbero.azimov.contracts.Lifecycle
import com.selbero.azimov.contracts.TabHost
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event
import com.selbero.azimov.section.DetailsSection
import app.actions.ActionComponent
import actions.flow.ActionsUseCase
import app.component.shortcut.ObjectIdentifier
import app.component.shortcut.Product
import app.extensions.getAppComponent as getComponent
import app.schedule.R
import app.schedule.ScheduleComponent
import app.schedule.ScheduleFullViewComponent
import app.agenda.schedule.ItemTypes
import app.agenda.schedule.PrivateSessionTransformer
import app.agenda.schedule.SessionItemTransformer
import app.agenda.schedule.SessionScheduleMapper
import e.c.n.a.g.database.fromEpochMillis
import app.schedule.api.data.model.SessionData
import app.schedule.model2.NamedScheduleItem
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.time.Instant
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.withContext

/**
 * Implements Lifecycle so that onResume can start loading; the three components supply the actions
 * registry, the data source and page builder, and the schedule view model.
 */
open class ScheduleDetailSection(
    sectionInfo: Cursor,
    view: TabHost,
    dataObject: DataObject,
    protected val actionComponent: ActionComponent,
    protected val scheduleAppComponent: ScheduleComponent,
    protected val scheduleScreenComponent: ScheduleFullViewComponent
) : DetailsSection(
    sectionInfo,
    view,
    dataObject
), Lifecycle {

    /**
     * These views are assigned only in createContent, and reading one before that throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var time: TextView
    protected lateinit var actionViewRow: ActionViewRow
    protected lateinit var actionDivider: View
    protected lateinit var sessionStatusViewBinding: PlaceholderExtraDataBinder

    /**
     * The formatter uses the configured default timezone and gets a lambda that returns the
     * current instant, rather than a fixed instant.
     */
    private val dateFormatter = ScheduleDateFormatter(
        context,
        Product.getInstance().getComponent(ScheduleComponent::class).scheduleConfig.defaultTimezone
    ) { Instant.now() }

    /**
     * The same use case composes the session stream in loadSession and backs the action invoker.
     */
    protected val scheduleItems: ActionsUseCase<NamedScheduleItem> by lazy {
        scheduleAppComponent.selectedPageProvider
    }

    private val actionInvoker: ActionInvocationProcessor by lazy {
        // Activity is passed as a lambda, so it is read when an action is invoked, not when the
        // invoker is built.
        ActionInvocationProcessor(actionComponent, scheduleItems) { activity }
    }

    val sessionTypeFormatter by lazy {
        SessionScheduleMapper()
    }

    val sessionDecorator by lazy { PrivateSessionTransformer() }

    val overlapDecider by lazy { SessionItemTransformer() }

    /**
     * Inflated with attachToRoot false, so the parent section attaches the view itself.
     */
    override fun createContent(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(R.layout.schedule_detail_section, parent, false).apply {
            elevation = 0F
        }.apply {
            time = findViewById(R.id.tv_session_time)
            time.setTextAppearance(R.style.ScheduleDetailTime)
            // Size is set after the text appearance so this dimension overrides any size the style
            // applies.
            time.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                time.resources.getDimension(R.dimen.schedule_detail_time_text_size)
            )

            actionViewRow = findViewById(R.id.avr_action_container)
            actionDivider = findViewById(R.id.divider_action_container)

            actionViewRow.apply {
                recycler = ActionViewFactory(actionComponent.registry)
                actionOnClick = actionInvoker::invokeAction
                val layoutConfig = scheduleAppComponent.sessionSource.getLayoutConfig()
                val presenter = ActionBarPresenter(
                    layoutConfig.primaryActions,
                    layoutConfig.secondaryActions
                )
                // Hide the action row and its divider while there are no actions
                presenter.emptyListener = {
                    if (it) {
                        actionViewRow.visibility = View.GONE
                        // The divider becomes INVISIBLE rather than GONE, so it keeps its layout
                        // space while the row collapses.
                        actionDivider.visibility = View.INVISIBLE
                    } else {
                        actionViewRow.visibility = View.VISIBLE
                        actionDivider.visibility = View.VISIBLE
                    }
                }
                // The presenter splits primary and secondary actions from the session source's
                // layout config and also reports emptiness through emptyListener.
                layoutManager = presenter
            }

            // The binder is attached to the freshly inflated root, so update in bindSession finds
            // its views.
            sessionStatusViewBinding = PlaceholderExtraDataBinder()
            sessionStatusViewBinding.bind(this)
        }

    /**
     * Called from the flow collector; it needs createContent to have run first.
     */
    protected fun bindSession(session: ScheduleSessionDetails) {
        bindTime(session)
        sessionStatusViewBinding.update(session.extraData)
        actionViewRow.actions = session.actions
    }

    override fun onResume() {
        (item as? Event)?.also {
            // The action row exists only after createContent has run; without this check bindSession
            // would read uninitialised lateinit views and throw.
            if (::actionViewRow.isInitialized) {
                loadSession(it)
            }
        }
    }

    /**
     * The section shows details only and does not react to selection.
     */
    override fun isSelectable(): Boolean = false

    protected fun loadSession(event: Event) {
        // When the section has no activity, nothing loads until a later resume.
        val activity = activity ?: return
        activity.lifecycle.coroutineScope.launch {
            // blockingFirst waits on the IO dispatcher, so the lookup never blocks the main
            // thread.
            val map = withContext(Dispatchers.IO) {
                scheduleAppComponent.scheduleDataSource.objectIdentifiersFor(listOf(event.serial.toString())).blockingFirst()
            }
            // If the data source has no entry for this serial, the item is treated as a plain
            // session with the serial as its id.
            val identifier = map[event.serial.toString()]
                ?: ObjectIdentifier(ItemTypes.session, event.serial.toString())

            // defer builds the session only on subscription. The 100 ms debounce passes on only
            // the last of a quick burst of emissions from the page builder. The filter keeps only
            // the item whose identifier equals the one looked up above. LATEST backpressure drops
            // older lists when the collector lags.
            Observable.defer { Observable.just(listOf(toSession(event))) }
                .map { list ->
                    // Each session is converted by the transformer matching its item type
                    list.map {
                        // The lookup is keyed by serial text, the same value toSession uses as
                        // the id. Types other than private and invite sessions use the default
                        // mapper.
                        when (map[it.eventIdentifier]?.objectType) {
                            // Private sessions go through PrivateSessionTransformer.
                            ItemTypes.privateSession -> sessionDecorator.transform(it)
                            // Invite sessions go through SessionItemTransformer.
                            ItemTypes.inviteSession -> overlapDecider.transform(it)
                            else -> sessionTypeFormatter.toSessionItem(it)
                        }
                    }
                }.compose(scheduleAppComponent.pageBuilder)
                .debounce(100L, TimeUnit.MILLISECONDS)
                .compose(scheduleItems).flatMapIterable { it }
                .filter { it.identifier == identifier }
                .subscribeOn(Schedulers.io())
                .toFlowable(BackpressureStrategy.LATEST)
                .asFlow()
                .mapNotNull { item ->
                    val timeItem = item.startTime.let {
                        // A TBA event gets NoTimeScheduleItem whatever its start time; otherwise
                        // the start time becomes a day section.
                        if (event.isTbaFlag) {
                            NoTimeScheduleItem
                        } else {
                            DaySectionViewModel(it)
                        }
                    }

                    // mapNotNull drops null results, and only ScheduleSessionDetails values reach
                    // bindSession.
                    scheduleScreenComponent.scheduleViewModel.transformItem(
                        item,
                        timeItem
                    )
                }
                .filterIsInstance<ScheduleSessionDetails>()
                .flowOn(Dispatchers.IO)
                .collect { bindSession(it) }
        }
    }

    protected fun bindTime(item: ScheduleSessionDetails) {
        // A server-supplied time display is used as both the text and the spoken description;
        // otherwise the formatter builds both from the day, start, stop and TBA flag.
        val (text, description) = if (item.timeDisplay != null) {
            item.timeDisplay to item.timeDisplay
        } else {
            dateFormatter.formatTimeRangeWithDisplay(
                item.day,
                item.timeStart,
                item.timeStop,
                item.isTba
            )
        }

        time.text = text
        time.contentDescription = description
    }

    /**
     * The id is the serial as text, the same key loadSession uses for the identifier lookup. The
     * other optional fields are left null or empty, and time_display comes straight from the
     * event.
     */
    protected fun toSession(event: Event): SessionData {
        return SessionData(
            event.serial.toString(),
            event.name(),
            fromEpochMillis(event.startMillis),
            fromEpochMillis(event.stopTime.time),
            null, null, null, emptyList(), null,
            timeDisplay = event.getString("time_display")
        )
    }
}
