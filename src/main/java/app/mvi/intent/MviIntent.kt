/*
 * Marker interface that bounds the intent types accepted by MviViewModel.
 */
package app.mvi.intent

interface MviIntent
