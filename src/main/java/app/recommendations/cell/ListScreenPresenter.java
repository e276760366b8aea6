/*
 * Presents a filtered recommendations list. The constructor reads the title, filters and
 * categories from the navigation request and builds the grouper, row factory, selection controller
 * and adapter around one shared filters list. Each reload goes from refresh or the bottom-bar
 * toggle to requestItems, which runs feed.sync on an io thread. handleResult passes the rating
 * requests to loadItems, which turns them into rows through factory and grouper off the main
 * thread. The host must call createEmptyView before any reload, because requestItems and
 * showEmptyState use the views it creates.
 */
package app.recommendations.cell;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.NetworkUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.ScreenHost;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.RestrictionChecker;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.emptyview.EmptyView;

import app.component.shortcut.ProductManager;
import app.core.modules.matches.recommendations.CellViewIds;
import recommendations.app.RecommendationsAppComponent;
import app.recommendation.sync.ObjectTypeDto;
import app.recommendation.sync.RatingRequest;
import app.recommendation.sync.SyncDto;
import app.core.modules.matches.recommendations.data.sync.RecommendationFeed;
import app.core.modules.matches.recommendations.data.sync.SyncOptions;
import app.core.modules.matches.recommendations.data.sync.SyncRequest;
import app.core.modules.matches.recommendations.data.sync.SyncResult;
import app.matches.feature.ActionStrings;
import app.matches.feature.RecommendationFeatureApi;
import com.pritelor.library.feature.recommendations.screen.view.model.ImageRequest;
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModelFactory;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListScreenPresenter implements ListScreen {

    private final ScreenHost host;
    protected final NavigationRequest request;
    private final MatchSelectionController selection;
    private final ListAdapter2 adapter;
    private final MatchViewModelFactory factory;
    private final MatchGrouper grouper;
    private final RecommendationFeed feed;
    /**
     * Holds the last result of UiUtils.shouldUseLandscapeLayout. It is the compact flag given to
     * the grouper and the row factory, and requestItems updates it when that result changes.
     */
    private boolean loggedIn;
    private final ActionStrings strings;
    /**
     * The row factory, shared with the adapter. requestItems switches its compact flag and
     * onDestroy drops this reference.
     */
    private TagGroupFactory stateHolder;
    protected View loadingView;
    protected EmptyView emptyView;
    private BottomBarView bottomBar;
    protected ImageView emptyIcon;
    protected TextView emptyTitle;
    protected TextView emptyMessage;
    protected Button emptyButton;
    protected final String title;
    protected List<String> categories;
    private final RecommendationFeatureApi api;
    /**
     * Collects every subscription made here, so onDestroy can cancel pending syncs and conversions
     * together.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private List<ImageRequest> items = new ArrayList<>();
    /**
     * Whoever stores a callback here is told once whether the next sync succeeded. handleResult
     * and handleError both clear it after calling it.
     */
    protected ListScreen.LoadCallback pendingCallback = null;
    /**
     * One list instance handed to the grouper, the data source, the header and every SyncRequest.
     * loadFilters refills it in place so all of them see the same contents.
     */
    protected List<ObjectTypeDto> filters = new ArrayList<>();

    public ListScreenPresenter(RecommendationFeatureApi api, ScreenHost host) {
        this.api = api;
        this.strings = api.getStrings();
        this.host = host;
        this.request = host.getPresenter();
        String extra = request.getTitle();
        // An empty title becomes null, so later code only has to tell null apart from a real
        // title.
        String maybeTitle = TextUtils.isEmpty(extra) ? null : extra;
        this.title = maybeTitle;
        // This must run before the grouper and data source are built, because they are
        // handed this filters list.
        loadFilters();
        String[] requestCategories = request.getCategories();
        // With categories present, Arrays.asList gives a fixed-size view of the request array.
        // Without them, a new empty list is used.
        this.categories = requestCategories != null ? Arrays.asList(requestCategories) : new ArrayList<>();
        FragmentActivity hostActivity = this.host.getHostActivity();
        // This captures the landscape-layout state at construction. requestItems compares against it later
        // to switch both row builders between compact and normal.
        this.loggedIn = UiUtils.shouldUseLandscapeLayout(hostActivity, host.getCallback());
        factory = new MatchViewModelFactory();
        feed = new RecommendationFeed(api.getRecommendations());
        grouper = createFilterSource(factory, filters, categories, loggedIn);
        // The data source gets the same filters list that the grouper just received.
        RowDataSource dataSource = createDataSource(hostActivity, request, title, filters);
        stateHolder = createRowFactory(dataSource, loggedIn);
        selection = new MatchSelectionController(api, factory, title, hostActivity);
        // The adapter takes its click, long-click and view listeners from the selection
        // controller, so item interaction is handled there and not in this presenter.
        adapter = new ListAdapter2(selection.getLongClickListener(), selection.getClickListener(),
                selection.getMatchViewListener(), stateHolder);
        // Any emission from the selection controller, whatever its value, reloads the whole list
        // on the main thread.
        disposables.add(selection.getSelectionObservable()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onSyncResult));
    }

    protected MatchGrouper createFilterSource(MatchViewModelFactory factory,
                                              List<ObjectTypeDto> loaded,
                                              List<String> categories, boolean logged) {
        return new MatchGrouper(factory, loaded, categories, logged);
    }

    protected TagGroupFactory createRowFactory(RowDataSource dataSource, boolean loggedIn) {
        return new TagGroupFactory(dataSource, loggedIn);
    }

    protected RowDataSource createDataSource(Activity host, NavigationRequest request, String title,
                                             List<ObjectTypeDto> filters) {
        return new RowDataSource(host, request, title, filters);
    }

    private void requestLogin(View view) {
        FragmentActivity activity = host.getHostActivity();
        if (activity != null) {
            AttendeeApi.getInstance().onBeforeLogin(activity, this::onLoginResult);
        }
    }

    /**
     * loadItems only schedules the conversion, so pendingCallback reports true once the sync
     * succeeds, before showItems has put the rows in the adapter.
     */
    private void handleResult(SyncResult result) throws Exception {
        loadItems(result.getRatingRequests());
        updateBottomBar(result.isLoggedIn(), result.isVisible());
        if (pendingCallback != null) {
            pendingCallback.onResult(true);
            pendingCallback = null;
        }
    }

    private void handleError(Throwable throwable) throws Exception {
        // Rows already shown are kept after a failed sync. The network error is reported and the
        // empty state shown only when the adapter holds nothing.
        if (adapter.getCount() < 1) {
            NetworkUtils.reportNetworkError();
            showEmptyState(buildEmptyState());
        }
        if (pendingCallback != null) {
            pendingCallback.onResult(false);
            pendingCallback = null;
        }
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    private void onSyncResult(Boolean aBoolean) throws Exception {
        refresh();
    }

    private void onLoginResult(Boolean result) {
        if (result != null && result) {
            refresh();
        }
    }

    /**
     * Asks for the opposite of the state the bar was built with. A result with isLoggedIn true
     * shows the show-all label, and a click sends SyncOptions(false).
     */
    private void onToggleClick(boolean isLoggedIn, View view) {
        SyncOptions options = new SyncOptions(!isLoggedIn);
        SyncRequest request = new SyncRequest(title, filters, options);
        requestItems(request);
    }

    /**
     * Replaces the adapter's rows with the grouped list. An empty list also switches to the empty
     * state built by buildEmptyState.
     */
    private void showItems(List<ImageRequest> loaded) throws Exception {
        items = loaded;
        adapter.setItems(items);
        if (items.isEmpty()) {
            showEmptyState(buildEmptyState());
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Failures in converting or grouping are handled like sync failures, but pendingCallback is
     * left untouched.
     */
    private void showError(Throwable error) throws Exception {
        if (adapter.getCount() < 1) {
            NetworkUtils.reportNetworkError();
            showEmptyState(buildEmptyState());
        }
    }

    /**
     * Produces at most one filter, from the first path segment. No segments means no filters. An
     * empty sub_type is stored as null. "/matches" lists the object types the recommendations are
     * synced for (CONFIG_recommendation_sync).
     */
    private void loadFilters() {
        filters.clear();
        String[] pathSegments = request.getPathSegments();
        if (pathSegments == null || pathSegments.length == 0) {
            return;
        }
        String type = pathSegments[0];
        if ("matches".equals(type)) {
            // For the matches path, each sync source adds a filter that carries only its type. The
            // sub_type parameter is not read.
            for (SyncDto source : api.getRecommendations().getSettings().getSyncSources()) {
                filters.add(new ObjectTypeDto(source.getType()));
            }
            return;
        }
        // Any other first segment becomes one filter. For example, segments of people plus
        // sub_type empty give ObjectTypeDto("people", null).
        String subType = request.getParam("sub_type");
        String maybeSubType = TextUtils.isEmpty(subType) ? null : subType;
        filters.add(new ObjectTypeDto(type, maybeSubType));
    }

    private void updateBottomBar(boolean loggedIn, boolean visible) {
        // This does nothing until setBottomBar has stored a bar.
        if (bottomBar == null) {
            return;
        }
        // The reset clears earlier entries, so the bar holds only the single toggle button built
        // below.
        bottomBar.reset();
        String label = loggedIn ? strings.getShowAll() : strings.getOnNow();
        BarItem.BarItemBuilder builder = new BarItem.BarItemBuilder(label, null);
        builder.setBar(bottomBar);
        // The lambda captures the parameter, not the field, so the click toggles relative to the
        // state reported by the sync that built this button.
        builder.setClickListener(view -> onToggleClick(loggedIn, view));
        builder.build();
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void loadItems(List<RatingRequest> requests) {
        // The whole list is one emission. factory::createItem maps the rating requests to view
        // models, and grouper::group packs them into rows on the io thread, before showItems or
        // showError runs on the main thread.
        disposables.add(Observable.just(requests)
                .map(factory::createItem)
                .map(grouper::group)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showItems, this::showError));
    }

    private void requestItems(SyncRequest syncRequest) {
        FragmentActivity activity = host.getHostActivity();
        // The layout check runs again on every request. When it differs from the stored value,
        // both builders switch mode, so rows made from here on use the new weight sum.
        boolean isNewLoggedIn = UiUtils.shouldUseLandscapeLayout(activity, host.getCallback());
        if (isNewLoggedIn != loggedIn) {
            loggedIn = isNewLoggedIn;
            stateHolder.setCompact(loggedIn);
            grouper.setCompact(loggedIn);
        }
        // The empty view is shown in state 1 while the sync runs. Later, showEmptyState sets its
        // state from the ActionRow flags.
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(1);
        disposables.add(feed.sync(syncRequest)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), true)
                .subscribe(this::handleResult, this::handleError));
    }

    private void login(View view) {
        FragmentActivity activity = host.getHostActivity();
        if (activity != null) {
            // The empty view goes to state 1 during login. A login that ends in onNone or onCancel
            // puts it back to state 0.
            emptyView.setState(1);
            AttendeeApi.getInstance().login(activity, new AttendeeApi.ResultCallback() {
                @Override
                public void onSuccess(boolean islogged) {
                }

                @Override
                public void onNone() {
                    ListScreenPresenter.this.emptyView.setState(0);
                }

                @Override
                public void onCancel() {
                    ListScreenPresenter.this.emptyView.setState(0);
                }
            });
        }
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {

    }

    @Override
    public void addToGroup(ViewGroup headerPlaceholder) {
        // The header is built from the same title and filters list that the sync requests use.
        api.createHeaderViewModel().createView(title, filters, headerPlaceholder);
    }

    @Override
    public EmptyView createEmptyView() {
        // Builds the empty view and keeps the child views of its state-0 layout, which
        // showEmptyState fills in. These fields stay null until this has run.
        EmptyView.Builder builder = EmptyView.Builder.forView(new EmptyView(host.getHostActivity()));
        emptyView = builder.build();
        View id = emptyView.getViewForState(0);
        emptyTitle = id.findViewById(CellViewIds.empty_title);
        emptyMessage = id.findViewById(CellViewIds.empty_message);
        emptyIcon = id.findViewById(CellViewIds.empty_icon);
        emptyButton = id.findViewById(CellViewIds.empty_button);
        showEmptyState(buildEmptyState());
        return emptyView;
    }

    @Override
    public void setBottomBar(BottomBarView barView) {
        // A null bar is ignored, and any bar stored before is kept.
        if (barView == null) {
            return;
        }
        bottomBar = barView;
        barView.reset();
        // The bar starts hidden with the on-now label until the first sync result reports
        // visibility.
        updateBottomBar(false, false);
    }

    @Override
    public void refresh() {
        // Null options request neither toggle state, unlike onToggleClick.
        SyncOptions options = new SyncOptions(null);
        SyncRequest request = new SyncRequest(title, filters, options);
        requestItems(request);
    }

    /**
     * Chooses the empty-state button action in priority order: login when there is no attendee,
     * then requestLogin when registration is required, then tag selection for an organizer filter
     * with a sync token and the setting on. Otherwise it sets no listener, and showEmptyState
     * hides the button.
     */
    protected ActionRow buildEmptyState() {
        AttendeeApi api = AttendeeApi.getInstance();
        boolean showTags = ProductManager.getInstance().getComponent(RecommendationsAppComponent.class)
                .getSettings().showAddTagsButton();
        boolean isOrganizer = false;
        // The organizer case applies when any filter's code equals "a". The loop stops at the
        // first match.
        for (ObjectTypeDto eachFilter : filters) {
            if (eachFilter.getCode().equals("a")) {
                isOrganizer = true;
                break;
            }
        }
        ActionRow.ActionRowBuilder builder = new ActionRow.ActionRowBuilder(strings);
        builder.withAttendeeApi(api);
        builder.setOrganizer(isOrganizer);
        builder.setPinned(RestrictionChecker.getInstance().isRestrictedFor(
                RestrictionChecker.RestrictionKey.attendee_list));
        if (!api.hasAttendee()) {
            builder.setClickListener(this::login);
        } else if (api.isRegistrationRequired()) {
            builder.setClickListener(this::requestLogin);
        } else if (isOrganizer && api.hasSyncToken() && showTags) {
            builder.setClickListener(v -> {
                NavigationRequest request = new NavigationRequest("/tags_selection");
                // The current attendee id is added to the request as a string parameter.
                request.addParam("" + AttendeeApi.getInstance().getAttendeeId());
                ActionDispatcher.post(request);
            });
        }
        return builder.build();
    }

    @Override
    public void onDestroyView() {

    }

    @Override
    public void onDestroy() {
        // Clearing the disposables stops pending syncs and conversions from calling back into
        // views after destruction.
        disposables.clear();
        selection.clear();
        stateHolder = null;
    }

    protected void showEmptyState(ActionRow state) {
        // Only flags 0 fills in the title, message, icon and button. Other states just switch the
        // empty view, and the loading view is hidden either way.
        if (state.getFlags() == 0) {
            emptyTitle.setText(state.getTitle());
            emptyTitle.setVisibility(View.VISIBLE);
            emptyMessage.setText(state.getValue());
            emptyMessage.setVisibility(View.VISIBLE);
            emptyIcon.setImageResource(state.getIconRes());
            emptyIcon.setVisibility(View.VISIBLE);
            View.OnClickListener listener = state.getListener();
            if (listener != null) {
                emptyButton.setText(state.getTextRes());
                emptyButton.setOnClickListener(listener);
                emptyButton.setVisibility(View.VISIBLE);
            } else {
                emptyButton.setVisibility(View.GONE);
            }
        }
        emptyView.setState(state.getFlags());
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveState(Bundle state) {

    }

    @Override
    public void onRestoreState(Bundle state) {

    }

    @Override
    public void onStart() {
        // Bus registration lasts from onStart to onStop, so the two subscribers below reload only
        // while the screen is started.
        MainThreadBus.register(this);
    }

    @Override
    public void onPause() {
        selection.close();
    }

    @Override
    public void onStop() {
        MainThreadBus.unregister(this);
    }

    /**
     * The two overloads are told apart by their event type. A change event and a login event each
     * reload the list.
     */
    @com.squareup.otto.Subscribe
    public void onAttendeeLogin(AttendeeApi.ChangedEvent event) {
        refresh();
    }

    @com.squareup.otto.Subscribe
    public void onAttendeeLogin(AttendeeApi.LoginEvent event) {
        refresh();
    }
}
