/*
 * Hosts the event list screen. It creates the list and sort presenters in onCreate, attaches them
 * between onStart and onStop, and acts as the view the list presenter drives. A load resets the
 * rows through onNext, then starts a 200 ms timer in onSubscribe, then receives batches. Any later
 * onNext, append or error cancels the timer; if none comes first, the empty state appears. Swipe
 * and time or timezone changes call the presenter's refresh, and the app returning to the
 * foreground requests a new load.
 */
package com.pritelor.multievent.view.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pritelor.core.view.list.ListSectionIndexer;
import com.pritelor.core.view.list.SectionScrollIndicator;
import com.pritelor.multievent.view.ListItem;
import com.pritelor.multievent.view.sort.MEGSortView;
import com.pritelor.multievent.view.sort.SortPresenter;
import com.selbero.azimov.R;
import com.selbero.azimov.agenda.NetworkUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.MessageBuilder;
import com.selbero.azimov.agenda.MessageDuration;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.view.emptyview.EmptyView;

import app.catalog.CatalogProvider;
import app.catalog.sort.PrivateEventsFlag;
import app.component.shortcut.ProductManager;

import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.List;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class MEGEventListFragment extends Fragment implements MEGEventListView, LifecycleObserver {

  private TableRecord presenter;
  private SortPresenter sortPresenter;
  private EmptyView emptyView;
  private FrameLayout contentContainer;
  private SwipeRefreshLayout refreshLayout;
  private MEGSortView sortView;
  private MEGEventListAdapter adapter;
  private VerticalRecyclerViewFastScroller fastScroller;
  /**
   * The section indexer for the current list; null hides the fast scroller and leaves the adapter
   * without sections.
   */
  private ListSectionIndexer<List<ListItem>> listener;
  private CatalogProvider component;
  private Handler handler;
  /**
   * The pending empty-state timer, kept so onComplete, onError and onDestroy can cancel it.
   */
  private Runnable timeoutRunnable;
  /**
   * Starts off, so the alternate empty state is used until the bus reports a new flag.
   */
  private PrivateEventsFlag publicEventsState = new PrivateEventsFlag(false);


  private void reloadPresenter() {
    presenter.refresh();
  }

  private void showEmptyState() {
    // Refresh is disabled while the empty view covers the list; onComplete and onError turn it
    // back on.
    refreshLayout.setRefreshing(false);
    refreshLayout.setEnabled(false);
    emptyView.setState(1);
    emptyView.setVisibility(View.VISIBLE);
    contentContainer.setVisibility(View.GONE);
  }

  private void showErrorState() {
    refreshLayout.setRefreshing(false);
    refreshLayout.setEnabled(false);
    emptyView.setState(0);
    emptyView.setVisibility(View.VISIBLE);
    contentContainer.setVisibility(View.GONE);
    // Runs after state 0 is set, so the check below can swap it for the alternate state.
    updatePublicEventsEmptyState();
  }

  private void updateScrollerVisibility() {
    fastScroller.setVisibility(listener == null ? View.GONE : View.VISIBLE);
  }

  private void updatePublicEventsEmptyState() {
    final int state = emptyView.getState();

    // Switch to the alternate empty state (101) while the flag is off and that state exists
    if (
        (state == 0 || state == 101) &&
            !publicEventsState.getValue() &&
            emptyView.getViewForState(101) != null
    ) {
      // State 101 also passes the check, so a repeated call keeps it.
      emptyView.setState(101);
    }
  }

  /**
   * The posted runnable is stored so the next onComplete or onError can remove it. The presenter
   * calls onNext just before this, so any earlier timer has already been cleared.
   */
  @Override
  public void onSubscribe() {

    // Schedule empty state trigger
    handler.postDelayed(
        (timeoutRunnable = () -> showEmptyState()),
        200);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The observer is added before the presenter exists. If the process is already started, the
    // lifecycle delivers ON_START at once, which is why onAppForegrounded checks for null.
    ProcessLifecycleOwner
        .get()
        .getLifecycle()
        .addObserver(this);

    final ProductManager manager = ProductManager.getInstance();

    component = manager.getComponent(CatalogProvider.class);
    presenter = createPresenter(component, getArguments());

    sortPresenter = createSortPresenter(component);
    sortPresenter.setListPresenter(presenter);

    // Uses the main looper, so the timer's empty-state change runs on the UI thread.
    handler = new Handler(Looper.getMainLooper());
    setHasOptionsMenu(true);
  }

  /**
   * The catalog search: each query's matches replace the rows, and clearing it (closing the search)
   * shows the list again.
   */
  @Override
  public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    inflater.inflate(R.menu.search_menu, menu);
    final MenuItem searchItem = menu.findItem(R.id.action_search).setTitle(component.createStrings().getSearchLabel());
    final SearchView searchView = (SearchView) searchItem.getActionView();
    searchView.setQueryHint(searchItem.getTitle());
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        // Submitting is left to the search view's default handling, since matching already happens
        // on each change.
        return false;
      }

      @Override
      public boolean onQueryTextChange(String query) {
        presenter.search(query);
        return true;
      }
    });
  }

  @Override
  public void showEmpty() {
    // Only an empty adapter switches to the error state; rows already shown stay visible after a
    // failed refresh.
    if (adapter.getItemCount() == 0) {
      showErrorState();
    }
  }

  @Nullable
  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState
  ) {
    return inflater.inflate(R.layout.layout_mega_events_list, container, false);
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);

    // Save sort presenter state
    sortPresenter.saveState(outState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Cancels a pending timer so it cannot touch the views after the fragment is gone.
    handler.removeCallbacks(timeoutRunnable);

    presenter.detachView();
    sortPresenter.detachView();
    sortPresenter.release();

    ProcessLifecycleOwner
        .get()
        .getLifecycle()
        .removeObserver(this);
  }

  @Override
  public void onStart() {
    super.onStart();

    MainThreadBus.register(this);
    presenter.attachView(this);
    sortPresenter.attachView(sortView);
    sortPresenter.setActivity(requireActivity());

    // Monitor for time changes
    final IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
    intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    intentFilter.addAction(Intent.ACTION_TIME_CHANGED);

    // Registered here and unregistered in onStop, so time changes trigger a refresh only while the
    // fragment is started.
    requireActivity().registerReceiver(timeChangeReceiver, intentFilter);
  }

  @Override
  public void onStop() {
    super.onStop();
    MainThreadBus.unregister(this);
    requireActivity().unregisterReceiver(timeChangeReceiver);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // savedInstanceState is null on a first launch.
    sortPresenter.restoreState(savedInstanceState);

    emptyView = view.findViewById(R.id.vg_list_state);
    contentContainer = view.findViewById(R.id.mg_list_content_container);
    refreshLayout = view.findViewById(R.id.mega_list_refresh_layout);
    sortView = view.findViewById(R.id.mg_sort_view);

    fastScroller = view.findViewById(R.id.mega_list_fast_scroller);
    SectionScrollIndicator scrollIndicator = view.findViewById(R.id.mega_scroll_indicator);

    // Handle refresh layout
    refreshLayout.setOnRefreshListener(() -> reloadPresenter());

    // Create adapter
    adapter = new MEGEventListAdapter(presenter.getCategory(), presenter);

    // Setup recycler view
    final RecyclerView recyclerView = view.findViewById(R.id.mega_list_recycler_view);
    final GridLayoutManager layoutManager = new GridLayoutManager(
        requireContext(),
        presenter.getColumnCount());

    // On tablets, header rows span every column, so each header sits on its own line while media
    // rows take one column each.
    if (UiUtils.isTablet()) {
      layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          return adapter.getItemViewType(position) == 0 ?
              presenter.getColumnCount() : 1;
        }
      });
    }

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);

    // Setup scroller
    recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
    fastScroller.setRecyclerView(recyclerView);
    fastScroller.setProgress(0.0F);
    fastScroller.setSectionIndicator(scrollIndicator);
    // Must come after the adapter and scroller are set up, since it updates both; starting with
    // null hides the fast scroller.
    setListener(null);

    // Configure empty state views
    showEmptyStateView();
  }

  public void showEmptyStateView() {
    presenter.setupEmptyView(emptyView);
  }

  protected TableRecord createPresenter(CatalogProvider provider, Bundle args) {
    return provider
        .createListPresenter()
        .createPresenter(args);
  }

  protected SortPresenter createSortPresenter(CatalogProvider provider) {
    return new SortPresenter(provider);
  }

  @Override
  public void setListener(ListSectionIndexer<List<ListItem>> listener) {
    this.listener = listener;
    adapter.setSectionIndexer(listener);
    updateScrollerVisibility();
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onAppForegrounded() {
    if (presenter != null) {
      // Reloads with the presenter's current sort kind.
      presenter.loadEvents(presenter.getSortKind());
    }
  }

  /**
   * Delivered only between MainThreadBus.register in onStart and unregister in onStop.
   */
  @Subscribe
  public void onPublicEventsStateChanged(PrivateEventsFlag state) {
    publicEventsState = state;
    updatePublicEventsEmptyState();
  }

  @Override
  public void onNext(List<ListItem> items) {

    // The same list object goes to the adapter and to the indexer, so their positions line up.
    adapter.setItems(items);
    if (listener != null) {
      listener.setItems(items);
    }

    onComplete();
  }

  @Override
  public void onError(Throwable t) {

    handler.removeCallbacks(timeoutRunnable);

    refreshLayout.setRefreshing(false);
    refreshLayout.setEnabled(true);

    // An IOException, or no network, gives an indefinite message whose action opens network
    // settings. Other errors show their own text for a long duration, with a dismiss action whose
    // handler runs no code.
    if (t instanceof IOException || !NetworkUtils.isNetworkAvailable()) {
      final MessageBuilder message = MessageBuilder.make(emptyView);
      message.setText(component.createStrings().getSubtitle());
      message.setDuration(MessageDuration.SnackbarDuration.INDEFINITE);
      message.setActionText(
          component.createStrings().getTitle(),
          v -> NetworkUtils.openNetworkSettings());
      message.show();
    } else {
      final MessageBuilder message = MessageBuilder.make(emptyView);
      message.setText(t.getMessage());
      message.setDuration(MessageDuration.SnackbarDuration.LONG);
      message.setActionRes(
          R.string.dismiss,
          v -> {

          });
      message.show();
    }

    showEmpty();
  }

  @Override
  public void onComplete() {

    handler.removeCallbacks(timeoutRunnable);

    refreshLayout.setRefreshing(false);
    refreshLayout.setEnabled(true);

    // The empty view is hidden even for an empty list; the empty state appears only through the
    // timer or showEmpty.
    emptyView.setVisibility(View.GONE);
    contentContainer.setVisibility(View.VISIBLE);

    updateScrollerVisibility();
  }

  @Override
  public void onItemsAppended(List<ListItem> mediaItems) {
    // The adapter and the indexer receive the same batch, as in onNext.
    adapter.addItems(mediaItems);

    if (listener != null) {
      listener.addItems(mediaItems);
    }

    onComplete();
  }

  private final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Any of the three time actions triggers a full presenter refresh.
      if (
          Intent.ACTION_TIME_CHANGED.equals(action) ||
              Intent.ACTION_TIMEZONE_CHANGED.equals(action) ||
              Intent.ACTION_DATE_CHANGED.equals(action)
      ) {
        presenter.refresh();
      }
    }
  };
}
