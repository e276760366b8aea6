/*
 * Takes a list of object identifiers and returns an Observable that emits lists of ExtraData.
 */
package app.schedule.repository

import app.component.shortcut.ObjectIdentifier
import app.schedule.model2.ExtraData
import io.reactivex.Observable

interface ExtraDataFetcher {
    fun fetchExtraData(objectIdentifiers: List<ObjectIdentifier>): Observable<List<ExtraData>>
}
