package app.action.link

import actions.core.ActionStream
import app.component.shortcut.ObjectIdentifier
import e.c.n.a.g.link.LinkActionType
import app.schedule.api.data.EventRepository
import app.schedule.api.data.model.ExtraDataItem
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Provides link actions built from the extra data of [repo].
 * Implements [ActionStream] interface for action streaming.
 *
 * @property type The type of this stream.
 * @property repo Repository the extra data is read from.
 */
open class LinkActionRepository(
    val type: LinkActionType,
    protected val repo: EventRepository
) : ActionStream<LinkActionModel> {

    /**
     * Subject receiving the object identifiers requested via [getActions].
     */
    protected open val idSubject = BehaviorSubject.create<List<ObjectIdentifier>>()

    /**
     * Returns a stream that provides the link actions of the given identifiers
     * and publishes the identifiers to [idSubject].
     *
     * @return action list.
     */
    override fun getActions(objectIdentifiers: List<ObjectIdentifier>): Observable<List<LinkActionModel>> {
        // Publishing first lets getActionStream widen its watched identifier set to include these.
        idSubject.onNext(objectIdentifiers)
        // Only these identifiers are queried here, while getActionStream keeps the union of every
        // identifier requested so far.
        return repo.extraDataFor(listOf(type.name), objectIdentifiers)
            .toObservable()
            .map { it.map { extra -> toLinkAction(extra) } }
    }

    /**
     * Gets the stream of link actions that were added, changed or removed for all
     * identifiers requested so far.
     * Implements [ActionStream] interface method.
     *
     * @return Action stream.
     */
    override fun getActionStream(): Observable<LinkActionModel> =
        idSubject
            .map { it.toSet() }
            .scan { old, new -> old + new }
            .distinctUntilChanged()
            .switchMap { repo.extraDataFor(listOf(type.name), it.toList()).toObservable() }
            .map { dataExtension ->
                dataExtension.associateBy { it.id } to listOf<ExtraDataItem>()
            }
            .scan { old, new ->
                val map = old.first
                // The scan has no seed, so the first snapshot passes through with its empty change
                // list and the initial load emits no actions; only later differences do.
                val newMap = new.first
                // Maps are keyed by objectId alone, so objectType plays no part in matching old
                // and new entries.
                val updated = (newMap.keys - map.keys).mapNotNull { newMap[it] }.toMutableList()
                // Removed entries are emitted with an empty url, changed ones with their new value
                val changed = map.mapNotNull {
                    when {
                        // The empty url turns into a null url in toLinkAction, so a removed entry
                        // reads as an unset link.
                        !newMap.containsKey(it.key) -> it.value.copy(value = "")
                        it.value != newMap[it.key] -> newMap[it.key]
                        else -> null
                    }
                }
                updated.addAll(changed)
                // The new snapshot becomes the baseline for the next comparison.
                newMap to updated
            }
            .map { it.second.map { extra -> toLinkAction(extra) } }
            .flatMapIterable { it }

    /**
     * Gets the current link action for the specified identifier.
     * Implements [ActionStream] interface method.
     *
     * @param objectIdentifier Full object identifier.
     * @return Link action instance.
     */
    override fun getAction(objectIdentifier: ObjectIdentifier): LinkActionModel {
        val value = repo.extraDataFor(listOf(type.name), listOf(objectIdentifier))
            .blockingFirst()
        // An identifier with no stored extra gets the default action with a null url.
        val link = value.firstOrNull()?.let { toLinkAction(it) }
        return link ?: getDefaultAction(objectIdentifier)
    }

    /**
     * Default link action for the specified identifier when not already set.
     * Implements [ActionStream] interface method.
     *
     * @param objectIdentifier Full object identifier.
     * @return Link action instance.
     */
    override fun getDefaultAction(objectIdentifier: ObjectIdentifier): LinkActionModel =
        LinkActionModel(objectIdentifier, type)

    /**
     * Gets [LinkActionModel] instance for the specified [ExtraDataItem] instance.
     *
     * @param dataExtensionModel [ExtraDataItem] instance.
     * @return [LinkActionModel] instance.
     */
    protected fun toLinkAction(dataExtensionModel: ExtraDataItem) =
        LinkActionModel(
            ObjectIdentifier(dataExtensionModel.type, dataExtensionModel.id),
            type,
            (dataExtensionModel.value as? String)?.takeIf { it.isNotEmpty() })
}
