/*
 * Fetches the values of every registered extension for a set of identifiers from the
 * EventRepository and converts the raw results with the matching ExtraDataMapper.
 */
package app.agenda.schedule

import app.schedule.api.data.EventRepository
import app.component.shortcut.ObjectIdentifier
import app.schedule.model2.ExtraData
import app.schedule.repository.ExtraDataFetcher
import app.schedule.repository.ExtraDataMapper
import io.reactivex.Observable

class ExtraDataProvider(private val dataExtensions: Map<String, ExtraDataMapper>,
                        private val repo: EventRepository) : ExtraDataFetcher {

    override fun fetchExtraData(ids: List<ObjectIdentifier>): Observable<List<ExtraData>> {
        // Results are keyed by (id, extension) in insertion order. For example, 2 ids and 3
        // extensions always give at least 6 entries. Those without mapped data keep a null value,
        // so consumers see a cleared value and not a missing one.
        return repo.extraDataFor(dataExtensions.keys.toList(), ids).toObservable().map { extensionList ->
            // every id gets an empty entry per extension, replaced by mapped data where present
            val extraData = mutableMapOf<Pair<ObjectIdentifier, String>, ExtraData>()
            for (id in ids) {
                for (extensionKey in dataExtensions.keys) {
                    val pair = id to extensionKey
                    extraData.put(pair, ExtraData(id, extensionKey, null))
                }
            }
            val groupedExtensionList = extensionList.groupByTo(mutableMapOf(), { it.key })
            for (key in groupedExtensionList.keys) {
                // Returned keys with no registered mapper are ignored, and a mapper returning null
                // adds nothing. Mapped items whose pair was not requested are appended as new
                // entries.
                dataExtensions[key]?.let { extraDataMapper ->
                    extraDataMapper.map(groupedExtensionList[key] ?: emptyList())?.forEach {
                        extraData.put(it.id to it.key, it)
                    }
                }
            }
            extraData.values.toList()
        }
    }
}
