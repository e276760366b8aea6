/*
 * Presenter whose rows come from the event repository. Unsorted, it shows public events as a flat
 * list; otherwise it shows events grouped by the chosen sort kind. Refreshes also go through the
 * repository.
 */
package com.pritelor.multievent.view.list;

import androidx.annotation.Nullable;

import com.pritelor.multievent.data.RefreshResult;

import app.catalog.CatalogProvider;
import app.catalog.sort.EventRepository;
import app.catalog.sort.SortKind;

public class RecentListPresenter extends TableRecord {

  private final EventRepository sourceFactory;

  RecentListPresenter(CatalogProvider component) {
    super(component, component.createSettings().getViewMode());

    sourceFactory = component.createRepository();
  }

  @Override
  public void loadEvents(@Nullable SortKind sortKind) {
    // A null sort kind loads rows without section headers.
    if (sortKind == null) {
      loadFirstPage(sourceFactory.observePublicEvents());
    } else {
      loadNextPage(sourceFactory.observeGroupedEvents(sortKind));
    }
  }

  @Override
  protected io.reactivex.Single<RefreshResult> observeRefresh() {
    return sourceFactory.refreshEventsWithEventRepositoryResult();
  }
}
