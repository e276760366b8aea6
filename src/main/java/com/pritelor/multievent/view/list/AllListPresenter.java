/*
 * Feeds the event list from the catalog's sectioner source and sets up the list's two empty-view
 * states. loadEvents hands a flat stream to the base paging method when no sort is chosen, and a
 * grouped stream otherwise. observeRefresh exposes the source's own refresh result.
 */
package com.pritelor.multievent.view.list;

import androidx.annotation.Nullable;

import com.pritelor.multievent.data.RefreshResult;
import com.selbero.azimov.R;
import com.selbero.azimov.view.emptyview.EmptyView;

import app.catalog.CatalogProvider;
import app.catalog.CatalogStrings;
import app.catalog.sort.EventSource;
import app.catalog.sort.SortKind;

class  AllListPresenter extends TableRecord {

  private final EventSource source;

  AllListPresenter(CatalogProvider component) {
    super(component, component.createSettings().getViewMode());
    this.source = component.createSectioner();
  }

  @Override
  public void setupEmptyView(EmptyView view) {

    // Both states are built on the same view, under slots 0 and 101. The fragment sets state 0 for
    // errors and switches to 101 while its public-events flag is off.
    final CatalogStrings strings = component.createStrings();

    final EmptyView.Builder defaultState = EmptyView.Builder.forView(view);
    defaultState.setIconRes(R.drawable.ic_empty_events);
    defaultState.setTitle(strings.getListLabel());
    defaultState.setMessage(strings.getMapLabel());
    defaultState.setSlot(0);
    defaultState.build();

    final EmptyView.Builder alternateState = EmptyView.Builder.forView(view);
    alternateState.setIconRes(R.drawable.ic_empty_public_events);
    alternateState.setTitle(strings.getViewLabel());
    alternateState.setMessage(strings.getSortLabel());
    alternateState.setSlot(101);
    alternateState.build();
  }

  @Override
  public void loadEvents(@Nullable SortKind sortKind) {

    // A null sort kind means no grouping, so rows arrive without section headers.
    if (sortKind == null) {
      loadFirstPage(source.observeEvents());
    } else {
      loadNextPage(source.observeGroupedEvents(sortKind));
    }
  }

  @Override
  protected io.reactivex.Single<RefreshResult> observeRefresh() {
    return source.refreshEventsWithEventRepositoryResult();
  }
}
