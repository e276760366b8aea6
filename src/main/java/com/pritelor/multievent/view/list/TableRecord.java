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

    protected TableRecord(CatalogProvider component, String category) {
        super(component, category);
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

    public void refresh() {
        disposables.add(observeRefresh()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(result -> loadEvents(sortKind), this::onError2));
    }
}
