package com.pritelor.library.feature.schedule.view.state

/** State of a screen that loads one piece of data: loading, the data once there, or the error. */
interface ViewState<T> : app.mvi.ViewState {
    val loading: Boolean
    val data: T?
    val error: Throwable?
}
