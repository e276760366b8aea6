/*
 * Holds the current sort kind and pushes it to the list presenter as a SortKind whenever the sort
 * view reports a choice or saved state is restored. It mirrors the kind on the view without
 * echoing it back. The list presenter must be set before attachView for the first load to use the
 * shown sort. saveState and restoreState carry the kind through a Bundle.
 */
package com.pritelor.multievent.view.sort;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.platform.core.presenter.BasePresenter;
import com.pritelor.multievent.view.list.TableRecord;

import java.lang.ref.WeakReference;

import app.catalog.CatalogProvider;
import app.catalog.sort.SortKind;

/** Applies the sort chosen in the sort view to the catalog list and keeps it across recreation. */
public class SortPresenter extends BasePresenter<MEGSortView> implements MEGSortView.Listener {
    private static final String KEY_SORT_KIND = "sort_kind";
    private final CatalogProvider provider;
    @Nullable
    private TableRecord listPresenter;
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    /**
     * Starts at 0, the first entry of MEGSortView's KINDS, so a fresh screen shows and loads by
     * that button.
     */
    private int kind = 0;

    public SortPresenter(CatalogProvider provider) {
        this.provider = provider;
    }

    public void setListPresenter(@Nullable TableRecord listPresenter) {
        this.listPresenter = listPresenter;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void attachView(MEGSortView view) {
        super.attachView(view);
        if (view != null) {
            // The kind is shown before the listener is set, so attaching does not report the kind
            // back through onSortSelected.
            view.setSelectedKind(kind);
            view.setListener(this);
        }
        // the list's first load is the sort shown (the list presenter is attached first)
        if (listPresenter != null && listPresenter.getSortKind() == null) onSortSelected(kind);
    }

    @Override
    public void detachView() {
        final MEGSortView view = getView();
        if (view != null) view.setListener(null);
        super.detachView();
    }

    @Override
    public void onSortSelected(int kind) {
        this.kind = kind;
        if (listPresenter != null) listPresenter.setSortKind(new SortKind(kind));
    }

    public void saveState(Bundle outState) {
        outState.putInt(KEY_SORT_KIND, kind);
    }

    public void restoreState(@Nullable Bundle savedState) {
        if (savedState != null && savedState.containsKey(KEY_SORT_KIND)) {
            // Goes through onSortSelected so the list receives the restored kind; the view, if
            // attached, is then updated without its listener firing.
            onSortSelected(savedState.getInt(KEY_SORT_KIND));
            final MEGSortView view = getView();
            if (view != null) view.setSelectedKind(kind);
        }
    }

    public void release() {
        listPresenter = null;
        activityRef.clear();
    }
}
