/*
 * Marker interface that bounds the state types used by MviViewModel and PagedViewState.
 */
package app.mvi

interface ViewState
