/*
 * View state for paged lists: items, error, loading flag and optional position.
 */
package app.mvi

interface PagedViewState<VM> : ViewState {
    val items: List<VM>
    val error: Throwable?
    val isLoading: Boolean
    val position: Int?
}
