package actions.core

import app.component.shortcut.ObjectIdentifier
import io.reactivex.Observable

/** Where the states of one action type come from. */
interface ActionStream<T : ActionItem> {
    /** The current states of these objects, then each change of them. */
    fun getActions(objectIdentifiers: List<ObjectIdentifier>): Observable<List<T>>
    /** Every change of a state, whatever the object. */
    fun getActionStream(): Observable<T>
    fun getAction(objectIdentifier: ObjectIdentifier): T
    /** The state of an object before anything is known of it. */
    fun getDefaultAction(objectIdentifier: ObjectIdentifier): T
}
