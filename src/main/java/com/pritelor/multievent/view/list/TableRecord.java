package com.pritelor.multievent.view.list;

import androidx.annotation.Nullable;

import com.pritelor.multievent.data.RefreshResult;
import com.selbero.azimov.view.emptyview.EmptyView;

import app.catalog.CatalogProvider;
import app.catalog.sort.SortKind;

/**
 * A catalog list presenter: loads its events (plain, or grouped by the chosen sort kind), refreshes them
 * from the server and then reloads, and sets up the list's empty state.
 */
public abstract class TableRecord extends BaseListPresenter {
    private SortKind sortKind;
    private final io.reactivex.disposables.SerialDisposable search = new io.reactivex.disposables.SerialDisposable();

    protected TableRecord(CatalogProvider component, String category) {
        super(component, category);
        disposables.add(search);
    }

    public abstract void loadEvents(@Nullable SortKind sortKind);

    protected abstract io.reactivex.Single<RefreshResult> observeRefresh();

    public void setupEmptyView(EmptyView view) {}

    @Nullable
    public SortKind getSortKind() {
        return sortKind;
    }

    public void setSortKind(@Nullable SortKind sortKind) {
        this.sortKind = sortKind;
        loadEvents(sortKind);
    }

    /**
     * Shows the catalog's events that match the query (the catalog's event source) in place of the rows; a new
     * query drops the last one's matches, and an empty query after a search loads the list again.
     */
    public void search(String query) {
        final MEGEventListView view = getView();
        if (view == null) {
            return;
        }
        if (query.isEmpty()) {
            if (search.get() != null) {
                search.set(null);
                loadEvents(sortKind);
            }
            return;
        }
        search.set(io.reactivex.Flowable.just(query)
            .compose(component.createEventSource())
            .map(repository::toListItem)
            .toList()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(view::onNext, this::onError));
    }

    public void refresh() {
        disposables.add(observeRefresh()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(result -> loadEvents(sortKind), this::onError));
    }
}
