/*
 * Shared presenter logic for the event list: it turns event streams into batches of list rows for
 * the attached view, and opens the event selector when a row is tapped. Each load cancels the
 * previous one, resets the view to an empty list and starts the view's empty-state timer. It then
 * streams rows on an IO thread and delivers them on the main thread. Every subscription lives in
 * one composite that is cleared on detach.
 */
package com.pritelor.multievent.view.list;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.view.list.ListSectionIndexer;
import com.pritelor.multievent.data.EventDTO;
import com.pritelor.multievent.view.ItemClickListener;
import com.pritelor.multievent.view.ListItem;
import com.pritelor.multievent.view.CatalogView;
import com.pritelor.multievent.view.MediaItem;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.multievent.MultiEventSelector;

import app.catalog.CatalogProvider;
import app.catalog.sort.SectionKey;
import com.platform.core.presenter.BasePresenter;

import io.reactivex.Flowable;
import io.reactivex.flowables.GroupedFlowable;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListPresenter
    extends BasePresenter<MEGEventListView>
    implements ItemClickListener {

  /**
   * Cleared rather than disposed in detachView, so it can still take new work after a later
   * attach.
   */
  protected final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
  protected final CatalogProvider component;
  protected final CatalogView repository;
  protected final String category;
  /**
   * The current load, kept so the next load can remove it from the composite; remove also disposes
   * it.
   */
  private io.reactivex.disposables.Disposable loadDisposable;

  protected BaseListPresenter(CatalogProvider component, String category) {
    this.component = component;
    this.category = category;
    this.repository = component.createCatalogView();
  }

  private org.reactivestreams.Publisher<ListItem> buildSource(GroupedFlowable<SectionKey, EventDTO> group) throws Exception {

    // concatMap in loadNextPage drains groups one at a time, so each header is followed directly
    // by its own rows.
    final Flowable<ListItem> items = group.map(
        repository::toListItem);

    final SectionKey sectionKey = group.getKey();

    // Prepend a section header when the group has a key
    return sectionKey != null ?
        Flowable.<ListItem>just(repository.createHeader(sectionKey))
            .concatWith(items) :
        items;
  }

  private void showDialog(EventDTO dto) {

    final MEGEventListView view = getView();

    // The view may have detached while the lookup was running.
    if (view == null) {
      return;
    }

    final Activity activity = view.getActivity();

    // Only a FragmentActivity host can show the selector; with any other host the click does
    // nothing.
    if (activity instanceof FragmentActivity) {
      new MultiEventSelector((FragmentActivity) activity)
          .onEventClicked(dto);
    }
  }

  /**
   * Looks up the full event by id. The result goes to showDialog and failures go to onError.
   */
  @Override
  public void onItemClicked(MediaItem item) {

    final MEGEventListView view = getView();

    if (view == null) {
      return;
    }

    disposables.add(
        component
            .createRepository()
            .getEventById(item.getId())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                this::showDialog,
                this::onError));

  }

  @Override
  public void detachView() {
    super.detachView();
    disposables.clear();
  }

  public int getColumnCount() {
    // One column for the "list" category or on a phone, otherwise two; for example, "tile" on a
    // tablet gives 2.
    return "list".equals(category) || !UiUtils.isTablet() ? 1 : 2;
  }

  public String getCategory() {
    return category;
  }

  protected void loadFirstPage(Flowable<EventDTO> source) {

    final MEGEventListView view = getView();

    if (view != null) {
      // Removing the old load disposes it, so rows from an earlier sort never mix into this list.
      if (loadDisposable != null) {
        disposables.remove(loadDisposable);
      }
      view.setListener(getListSource());
      view.onNext(new ArrayList<>());
      view.onSubscribe();

      // Rows are batched ten at a time, and the stream starts with an empty batch: 23 events
      // arrive as an empty list, then 10, 10 and 3 rows. On completion onLoadFailed runs, which
      // shows the error state only if no row was added.
      disposables.add(loadDisposable =
          source
              .map(repository::toListItem)
              .buffer(10)
              .startWith(new ArrayList<ListItem>())
              .subscribeOn(io.reactivex.schedulers.Schedulers.io())
              .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
              .subscribe(
                  this::onPageLoaded,
                  this::onError,
                  this::onLoadFailed));
    }
  }

  protected void loadNextPage(Flowable<GroupedFlowable<SectionKey, EventDTO>> source) {

    final MEGEventListView view = getView();

    if (view != null) {
      if (loadDisposable != null) {
        disposables.remove(loadDisposable);
      }
      view.setListener(getListSource());
      view.onNext(new ArrayList<>());
      view.onSubscribe();

      // Each group becomes an optional header plus its rows. Groups keep their source order before
      // the same batching as loadFirstPage.
      disposables.add(loadDisposable =
          source
              .concatMap(group -> buildSource(group))
              .buffer(10)
              .startWith(new ArrayList<ListItem>())
              .subscribeOn(io.reactivex.schedulers.Schedulers.io())
              .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
              .subscribe(
                  this::onPageLoaded,
                  this::onError,
                  this::onLoadFailed));
    }
  }

  public void onLoadFailed() {
    final MEGEventListView view = getView();

    if (view != null) {
      view.showEmpty();
    }
  }

  public void onPageLoaded(List<ListItem> items) {

    final MEGEventListView view = getView();

    if (view != null) {
      // The empty batch from startWith replaces the list; every other batch is appended after the
      // rows already shown.
      if (items.isEmpty()) {
        view.onNext(items);
      } else {
        view.onItemsAppended(items);
      }

    }
  }

  public void onError(Throwable t) {

    final MEGEventListView view = getView();

    if (view != null) {
      view.onError(t);
    }

    LogUtil.logVerbose("MEGEventListPresenter", t.getMessage());

    // After the view has reported the error, the list falls back to the error state if it is still
    // empty.
    onLoadFailed();
  }

  public ListSectionIndexer<List<ListItem>> getListSource() {
    // Returning null gives the view no section indexer, which hides its fast scroller.
    return null;
  }
}
