/*
 * Partial state that derives the next full state from the previous one inside MviViewModel's scan.
 */
package app.mvi

abstract class StateReducer<S> {
    abstract fun reduce(previousState: S): S
}
