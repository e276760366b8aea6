/*
 * Shows a single action linked to a data object inside a details screen and keeps that view in
 * step with the action's state. Building the content starts a one-off background load of the
 * object's current action. Each loaded or executed action is rendered on the UI thread, and clicks
 * on the rendered view run the action, whose results are rendered again. All background
 * subscriptions share one CompositeDisposable, which is disposed when the section is destroyed.
 */
package com.pritelor.actions.integration.view

import android.database.Cursor
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.agenda.UiUtils
import com.selbero.azimov.contracts.Lifecycle
import com.selbero.azimov.contracts.TabHost
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.canonicalType
import com.selbero.azimov.section.DetailsSection
import io.reactivex.Maybe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import app.actions.ActionComponent
import platform.components.actions.ActionDefinitions
import actions.core.ActionItem
import actions.core.ActionKey
import actions.core.ActionRegistry
import shared.core.actions.model.ActionViewStyle
import app.component.shortcut.ObjectIdentifier
import app.component.shortcut.ObjectType
import app.component.shortcut.ProductManager

/**
 * A [DetailsSection] for an [ActionItem]
 *
 * @param actionType the [ActionItem] [ActionKey]
 * @param sectionInfo the section info [Cursor]
 * @param view the main view
 * @param dataObject the [DataObject] that the [ActionItem] is linked to
 *
 */
open class ActionDetailSection(
    actionType: ActionKey,
    sectionInfo: Cursor,
    view: TabHost,
    dataObject: DataObject
) : DetailsSection(
    sectionInfo,
    view,
    dataObject
), Lifecycle {

    /**
     * Tag
     */
    protected val logTag = "ActionDetailSection::${actionType.name}"

    /**
     * The [ActionComponent]
     */
    private val actionComponent =
        ProductManager.getInstance().getComponent(ActionComponent::class.java) as ActionComponent

    /**
     * The [ActionRegistry]
     */
    protected val actionRegistry = actionComponent.registry

    /**
     * The definition of the action type
     */
    protected val actionDefinition = actionRegistry[actionType]

    /**
     * The [CompositeDisposable]
     */
    private val disposables = CompositeDisposable()

    override fun createContent(parent: ViewGroup): View {
        // Without a registered definition for the action type, no load is started and an empty
        // plain View stands in as content.
        return if (null != actionDefinition) {
            // The load runs asynchronously on the IO scheduler, and its result arrives later
            // through renderAction.
            loadCurrentAction()
            ViewDefinitionView(parent.context).apply {
                // A click runs the clicked action and feeds its results back into renderAction.
                actionOnClickListener = {
                    executeAction(it)
                }
            }
        } else {
            View(parent.context)
        }
    }

    /**
     * Start and the other empty lifecycle callbacks need no work; subscriptions are only released
     * in onDestroy.
     */
    override fun onStart() {
    }

    /**
     * Renders the [action]
     */
    protected open fun renderAction(action: ActionItem) {
        // Both the activity handling and the view update touch UI objects, so they run on the UI
        // thread even though results are emitted on IO threads.
        UiUtils.runOnUiThread(Runnable {
            (activity)?.let {
                // With no attached activity this handling is skipped; any follow-up action it
                // yields is executed the same way as a click.
                ActionDefinitions.handle(actionRegistry, it, action) {
                    executeAction(it)
                }
            }
            (rootView as? ViewDefinitionView)?.apply {
                // Only updates the content when it is the ViewDefinitionView from createContent;
                // the empty fallback view is left alone.
                setViewDefinition(
                    ActionDefinitions.createViewDefinition(
                        actionRegistry,
                        ActionViewStyle.Large,
                        action
                    )
                )
            }
        })
    }

    /**
     * Executes the [action]
     */
    protected open fun executeAction(action: ActionItem) {
        // Each execution's subscription is kept so that onDestroy can cancel it.
        disposables.add(actionComponent.actionExecutor
            .execute(action)
            .distinctUntilChanged()
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer {
                // Consecutive equal results are filtered out before this point, so an unchanged
                // state is not rendered twice.
                renderAction(it)
            }, Consumer {
                // Failures are only logged at verbose level, and the view keeps its last
                // rendering.
                LogUtil.logVerbose(logTag, it.message)
            }))
    }

    /**
     * Loads the current [ActionItem]
     */
    protected open fun loadCurrentAction() {
        disposables.add(Maybe.create<ActionItem> { emitter ->
            actionDefinition?.let {
                // The type's stream gives the object's current state, or its default state.
                actionDefinition.stream.let {
                    // Converts the section's item into the identifier that the stream looks
                    // actions up by.
                    val actionModel = createActionModel(item)
                    it.getAction(actionModel).let {
                        // A Maybe emits at most one terminal event, so after onSuccess the
                        // onComplete below has no effect.
                        emitter.onSuccess(it)
                    }
                }
            }
            // When there is no definition, this ends the load with no emission and nothing is
            // rendered.
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
            .subscribe(Consumer {
                renderAction(it)
            }, Consumer {
                LogUtil.logVerbose(logTag, it.message)
            }))
    }

    /**
     * @param dataObject the data object
     * @return [ObjectIdentifier] created for the [dataObject]
     */
    private fun createActionModel(dataObject: DataObject): ObjectIdentifier {
        // The type comes from the object's canonical type plus its details display type; a serial
        // of 42 becomes the id string "42".
        return ObjectIdentifier(
            ObjectType(
                dataObject.canonicalType(),
                dataObject.detailsDisplayType
            ), dataObject.serial.toString()
        )
    }

    override fun onRestart() {
    }

    override fun onPause() {
    }

    override fun onSave(transientState: Bundle) {
    }

    override fun onResume() {
    }

    override fun onStop() {
    }

    override fun onDestroy() {
        // Cancels the load and every running execution so that none of them renders into a
        // destroyed section.
        disposables.dispose()
    }

    override fun onCreateWithState(savedState: Bundle?) {
    }

    override fun onRestore(savedState: Bundle) {
    }

    /**
     * Returns false so back navigation is not consumed here.
     */
    override fun onBackPressed(): Boolean = false
}
