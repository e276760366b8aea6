/*
 * Shows the live message stream of one session, lets the attendee post to it, and opens a thread's
 * replies. onCreateView returns a stream-off placeholder, a not-yet-open placeholder, or the
 * stream layout. onViewCreated wires the list, adapter, bar, input and empty view only when that
 * layout's list exists, and if the stream has opened it syncs and starts loader 0. Loader 0 yields
 * top-level messages, or the selected thread's replies when selectedThread is set; openThread and
 * isChecked switch between the two levels and restart it. Network syncs come from a periodic timer
 * kept between onResume and onPause, from pull-to-refresh, and from each sent message.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.adapter.AttendeeCursorAdapter;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.SessionConfig;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.Selectable;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.api.ChatMessage;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.userdata.AttendeeRole;
import com.selbero.azimov.services.AppExecutors;
import com.selbero.azimov.services.SessionLiveService;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.HeaderFooterScrollListener;
import com.selbero.azimov.view.SwipeRefreshListView;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.Dimens;

import app.config.SemanticStrings;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Fragment used in Stream screen
 */
public class StreamMessagesFragment extends NavigationFragment2 implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor>, Selectable {

    // The refresh timer; null until auto refresh is first started
    private io.reactivex.disposables.Disposable refreshTimer = null;

    /**
     * Cached result of SessionLiveService.parseSession, filled on the first getSession call.
     */
    private DataObject session;

    /**
     * Read once from the fragment arguments under "details_session_id", else the route's id; also used to ignore bus
     * events that belong to other sessions.
     */
    private String sessionId;

    // Determines if auto refresh should be scheduled on resume
    private boolean autoRefresh = true;

    // Whether the list should be scrolled to the end after the next load
    private boolean scrollToEnd = false;

    /**
     * Null at the top level (the session's messages); non-null while one thread and its replies
     * are shown. It decides which loader onCreateLoader builds, whether row taps open a thread, and what
     * isChecked does.
     */
    private ChatMessage selectedThread;

    private BottomBarView bottomBar;

    private View composeView;

    /**
     * Stays null when a placeholder layout was shown, because onViewCreated returns before
     * creating it.
     */
    private AttendeeCursorAdapter adapter;

    private View contentView;
    private View progressView;
    private View emptyView;
    /**
     * True while content is shown and false while the progress view is shown. It starts false, so
     * the showContent(false) at the end of onViewCreated does nothing, and the first
     * onLoadFinished performs the switch.
     */
    private boolean loading;

    /**
     * Null when onCreateView returned a placeholder layout.
     */
    public SwipeRefreshListView messageList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // only show live stream if needed
        if (!isAvailable()) {
            // Placeholder for a disabled attendee stream. Its details line is hidden.
            View view = inflater.inflate(ResourceIds3.emptyLayout, container, false);

            ((ImageView) view.findViewById(ResourceIds2.emptyImage)).setImageResource(ResourceIds.emptyStreamIcon);
            ((TextView) view.findViewById(ResourceIds2.emptyTitle)).setText(SemanticStrings.streamUnavailable());
            view.findViewById(ResourceIds2.emptyDetails).setVisibility(View.GONE);

            return view;
        }

        // the session has not started yet
        long startTime = getOpeningTime();

        // Compared with the opening time, not the start, so the stream opens the lead time before
        // the event begins.
        if (!hasStarted(startTime)) {
            View view = inflater.inflate(ResourceIds3.emptyLayout, container, false);

            ((ImageView) view.findViewById(ResourceIds2.emptyImage)).setImageResource(ResourceIds.emptyStreamIcon);
            ((TextView) view.findViewById(ResourceIds2.emptyTitle)).setText(SemanticStrings.streamNotStarted());

            // Short date and short time in the default locale, filled into the streamStartsAt
            // text.
            String date = SimpleDateFormat
                    .getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT)
                    .format(new Date(startTime));

            ((TextView) view.findViewById(ResourceIds2.emptyDetails)).setText(getString(StringIds2.streamStartsAt, date));

            return view;
        }
        // the session has started so we should display the UI
        // for this session
        return inflater.inflate(ResourceIds3.streamLayout, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // setup message list
        messageList = v.findViewById(ResourceIds2.messageList);

        // Placeholder layouts have no message list, so none of the wiring below applies to them.
        if (messageList == null) {
            return;
        }

        messageList.getListView().setDivider(new ColorDrawable(ContextCompat.getColor(getContext(),
                StringIds.dividerColor)));
        // Rows are separated by a 6 dp gap drawn in the divider color.
        messageList.getListView().setDividerHeight(UiUtils.dpToPx(
                6));
        messageList.setOnRefreshListener(this::refreshSessionData);
        messageList.setOnItemClickListener(this::onItemClicked);

        // content view allows us to show content or a spinner
        contentView = v.findViewById(ResourceIds2.contentView);
        progressView = v.findViewById(ResourceIds2.progressView);

        // The adapter gets the session id and a callback that opens a thread by position after
        // focusing the input.
        adapter = new AttendeeCursorAdapter(getActivity(), this,
                getSessionId(), this::openThreadFromSearch);
        messageList.setAdapter(adapter);

        // setup compose view
        composeView = v.findViewById(ResourceIds2.composeView);

        // setup the bottom bar
        setupBottomBar();

        // setup message input
        setupSearchInput((ViewGroup) v);

        // setup empty view
        setupEmptyView((ViewGroup) v);

        // kick off the initial render
        if (isAvailable()) {
            if (hasStarted(getOpeningTime())) {
                refreshSessionData();

                // After the live window closes, refresh is disabled, the bar hidden and the ended
                // view shown. The loader still starts, so existing messages are listed.
                if (hasEnded()) {
                    showNoSession();
                }

                reloadLoader();
            }
        }

        // show content
        showContent(false);
    }

    private boolean handleEditorAction(EditText editText, TextView view,
                                       int actionId, KeyEvent event) {

        // Only the Send IME action submits; returning false leaves any other action to default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            submitMessage(editText);
            return true;
        }

        return false;
    }

    private void onSearchClicked(EditText editText, View v) {
        submitMessage(editText);
    }

    private void onItemClicked(AdapterView<?> parent, View v, int position, long id) {
        // Row taps open a thread only at the top level and are ignored inside a thread.
        if (selectedThread == null) {
            openThread(position);
        }
    }

    private void openThreadFromSearch(int position) {
        View root = getView();

        if (root == null) {
            return;
        }

        // The input is focused and the keyboard shown before the thread opens, so a reply can be
        // typed at once.
        EditText searchInput = root.findViewById(ResourceIds2.messageInput);
        searchInput.requestFocus();
        UiUtils.showKeyboard(getActivity(), searchInput);

        openThread(position);
    }

    /**
     * Always loader id 0 with no arguments; onCreateLoader chooses messages or replies from selectedThread, so
     * call this after changing selectedThread.
     */
    private void reloadLoader() {
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    private void attachScrollListener() {
        int compensatoryHeight = getResources()
                .getDimensionPixelSize(Dimens.bottomBarHeight);

        // Passes bottomBar and its height in pixels to a FOOTER-mode HeaderFooterScrollListener.
        // This replaces any scroll listener already on the list.
        messageList.getListView().setOnScrollListener(new HeaderFooterScrollListener(HeaderFooterScrollListener.ScrollMode.FOOTER, null, 0, bottomBar, compensatoryHeight));
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        // Stops the pull-to-refresh spinner after every load, whatever triggered it.
        messageList.setRefreshing(false);

        showContent(true);

        if (scrollToEnd) {
            // Jumps to the last row once after a send; with 12 rows it selects position 11.
            // Clearing the flag lets later loads keep the position.
            messageList.setSelection(messageList.getCount() - 1);
            scrollToEnd = false;
        }

        // attach a scroll listener for the parent level view only:
        if (selectedThread == null) {
            attachScrollListener();
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        if (adapter != null) {
            // adapter is null when onViewCreated returned early for a placeholder layout.
            adapter.swapCursor(null);
        }
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Runs on each restart, so it follows the current selectedThread.
        if (selectedThread == null) {
            return AttendeeRole.createMessagesLoader(getAppContext(), getSessionId());
        } else {
            return AttendeeRole.createRepliesLoader(getAppContext(), getSessionId(), selectedThread.getUuid());
        }
    }

    protected void sendMessage(String text) {

        // Once the live window has closed, nothing is posted and the ended UI is shown instead.
        if (hasEnded()) {
            showNoSession();
            return;
        }

        // A null parent makes a top-level message; inside a thread the reply is tied to the
        // thread's uuid.
        String parentId = selectedThread == null ? null : selectedThread.getUuid();

        AttendeeRole.postStreamMessage(getSessionId(), text,
                AttendeeRole.StreamType.MESSAGE, parentId, false);

        // A network sync and a loader restart follow the post so the new message can show up.
        refreshSessionData();
        reloadLoader();
    }

    public interface ItemSelectedListener {
        void onSelected(int position);
    }

    public void showContent(boolean animate) {
        animateContent(animate, true);
    }

    public void animateContent(boolean animate, boolean load) {
        // A true argument shows content (and the empty view while there are no messages) and hides
        // the progress view; false does the reverse. A call with the value already applied returns at once, so fades are not
        // replayed.
        if (loading == animate) {
            return;
        }

        loading = animate;

        if (loading) {
            // With load false, the visibilities change without fade animations.
            if (load) {
                progressView.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_out));
                contentView.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_in));
            }

            progressView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            // The empty view appears only when the adapter has no rows.
            emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            if (load) {
                progressView.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_in));
                contentView.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_out));
            }

            progressView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the content's space in the layout while the spinner
            // shows.
            contentView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // Disposes the periodic refresh. onResume starts a new one only while autoRefresh is set.
        stopAutoRefresh();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The timer is restarted only while autoRefresh is set.
        if (autoRefresh) {
            startAutoRefresh();
        }
    }

    @Override
    public boolean isChecked() {
        // return false if we are at the root level
        // (this allows other callers the change to pop off
        // the back-stack)
        if (selectedThread == null) {
            return false;
        }

        // pop of top level
        selectedThread = null;
        // Reverses openThread: header cleared, bar shown, compose hidden and loader restarted. The
        // scroll listener returns in onLoadFinished.
        adapter.setHeader(null);
        messageList.getListView().setSelectionAfterHeaderView();
        bottomBar.setVisibility(View.VISIBLE);
        composeView.setVisibility(View.GONE);
        reloadLoader();

        return true;
    }

    /**
     * Opens a thread with nested comments
     */
    private void openThread(int index) {
        if (getView() == null) {
            return;
        }

        // Built from the adapter's row at index, which must happen before reloadLoader replaces
        // the cursor.
        selectedThread = new ChatMessage((Cursor) adapter
                .getItem(index));
        adapter.setHeader(selectedThread);
        ListView list = messageList.getListView();

        // show the header instead display the top
        list.setSelectionAfterHeaderView();
        // Detached while inside a thread; onLoadFinished re-attaches it only at the top level.
        list.setOnScrollListener(null);

        bottomBar.setVisibility(View.GONE);
        composeView.setVisibility(View.VISIBLE);

        reloadLoader();
    }

    private void startAutoRefresh() {
        // A timer is created only when none exists, so repeated resumes never stack timers. The
        // first refresh comes after one period: a frequency of 30000 ms fires 30 s after resume
        // and every 30 s after that.
        if (isTimerStopped()) {
            autoRefresh = true;

            long time = SessionConfig.getStreamUpdateFrequency();
            refreshTimer = AppExecutors.getComputation().asScheduler().schedulePeriodicallyDirect(
                        this::refreshSessionData, time, time,
                        TimeUnit.MILLISECONDS);
        }
    }

    private void stopAutoRefresh() {
        if (refreshTimer != null) {
            // Nulled after dispose so isTimerStopped reports true and the next startAutoRefresh
            // can create a new timer.
            refreshTimer.dispose();
            refreshTimer = null;
        }
    }

    private void submitMessage(EditText editText) {
        String text = editText.getText().toString();

        // Whitespace-only input shows an error and keeps the text. Otherwise the field is cleared
        // and the trimmed text is sent.
        if (TextUtils.isEmpty(text.trim())) {
            editText.setError(getString(StringIds2.messageRequired));
        } else {
            View v = getView();

            if (v != null) {
                UiUtils.hideKeyboardIfNeeded(getActivity(), v.getWindowToken());
            }

            editText.setText("");
            sendMessage(text.trim());
            // Read by the next onLoadFinished, which scrolls to the last row.
            scrollToEnd = true;
        }
    }

    private void refreshSessionData() {
        Context context = getContext();
        String sessionId = getSessionId();

        // No sync without a context or with an empty id. The timer calls this from a scheduler
        // thread, and the sync itself runs on the network executor.
        if (context != null && !TextUtils.isEmpty(sessionId)) {
            AppExecutors.getNetwork().execute(() -> SessionLiveService.getInstance().syncStreamMessages(context, sessionId));
        }
    }

    private void disableRefresh() {
        // Turns off pull-to-refresh on the list.
        messageList.setDisabled(true);
    }

    private void showNoSession() {
        disableRefresh();
        hideBottomBar();
        showEmptyMessage();
    }

    private DataObject getSession() {
        if (session == null) {
            // A null result is not cached, so parsing is tried again on the next call.
            session = SessionLiveService.parseSession(getSessionId());
        }

        return session;
    }


    private String getSessionId() {
        if (sessionId == null) {
            // From a session's section; opened by its route, the session key is the request's id
            // (as openComposeScreen passes it on).
            NavigationRequest request = getPresenter();
            // Needs the arguments to be set. A null result is not cached and is looked up again on
            // the next call.
            sessionId = getArguments().getString(
                    "details_session_id", request == null ? null : request.getEntityId());
        }

        return sessionId;
    }

    /**
     * The opening time, an absolute time in epoch ms: the start date minus the lead
     * time. For example, a 10:00 start with a 15-minute lead opens at 9:45. Sessions that are not
     * Events return 0 and so count as started.
     */
    private long getOpeningTime() {
        DataObject object = getSession();

        if (!(object instanceof Event)) {
            return 0;
        }

        Date startDate = ((Event) object).getStartTime();

        // A missing start date counts as epoch 0, giving an opening time of 0 minus the lead time.
        return (startDate != null ? startDate.getTime() : 0L)
                - SessionConfig.getSessionLiveStartMillis();
    }

    private void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
    }

    private void setupBottomBar() {
        View view = getView();

        if (view == null) {
            return;
        }

        Context context = getAppContext();

        bottomBar = view.findViewById(ResourceIds2.bottomBar);
        // Existing items are removed so only the compose item added below is on the bar.
        bottomBar.clearItems();


        // The inline compose view's background comes from the session_live_stream_compose_bgColor
        // setting.
        Integer color = ThemeUtils.getColorSetting(
                Controller.getInstance(),
                "session_live_stream_compose_bgColor", true);
        composeView.setBackgroundColor(color);

        String label = getString(StringIds2.composeLabel);
        ThemeUtils.DrawableBuilder drawableBuilder = ThemeUtils.DrawableBuilder.with(context);
        drawableBuilder.setDrawable(ResourceIds.composeIcon);
        Drawable drawable = drawableBuilder.build();

        BarItem.BarItemBuilder builder = new BarItem.BarItemBuilder(
                label, drawable);

        // apply style:
        ThemeUtils.ColorBuilder colorBuilder = ThemeUtils.ColorBuilder
                .with(context);
        colorBuilder.setColor(StringIds.barItemColor);
        builder.setColor(colorBuilder.build());
        // Tapping the bar item opens the separate compose screen for this session, not the inline
        // compose view.
        builder.setClickAction(this::openComposeScreen);
        builder.setBar(bottomBar);
        builder.build();
    }

    private void setupEmptyView(ViewGroup root) {

        // Inflated using root for layout params but not attached. It is handed to the list, and
        // animateContent also toggles it directly.
        emptyView = LayoutInflater.from(getAppContext()).inflate(ResourceIds3.emptyLayout,
                root, false);

        ((ImageView) emptyView.findViewById(ResourceIds2.emptyImage))
                .setImageResource(ResourceIds.emptyStreamIcon);
        ((TextView) emptyView.findViewById(ResourceIds2.emptyTitle))
                .setText(StringIds2.noMessagesTitle);
        ((TextView) emptyView.findViewById(ResourceIds2.emptyDetails))
                .setText(StringIds2.noMessagesDetails);

        messageList.setEmptyView(emptyView);
    }

    private void showEmptyMessage() {
        View view = getView();

        if (view == null) {
            return;
        }

        // Reveals the session-ended view that is already part of the stream layout.
        view.findViewById(ResourceIds2.sessionEndedView).setVisibility(View.VISIBLE);
    }

    private void setupSearchInput(ViewGroup root) {

        final EditText editText = (EditText) root.findViewById(ResourceIds2.messageInput);
        editText.setOnEditorActionListener(
                (v, actionId, event) -> handleEditorAction(editText, v, actionId, event));

        // The send button takes the same path as the IME Send action.
        root.findViewById(ResourceIds2.sendButton).setOnClickListener(e -> onSearchClicked(editText, e));
    }

    private boolean isTimerStopped() {
        return refreshTimer == null;
    }

    private boolean hasStarted(long startTime) {
        // Inclusive: at exactly the opening time the stream counts as started.
        return System.currentTimeMillis() >= startTime;
    }

    private boolean isAvailable() {
        return SessionLiveService.isAttendeeStreamEnabled(getAppContext());
    }

    private boolean hasEnded() {
        DataObject object = getSession();

        if (!(object instanceof Event)) {
            return false;
        }

        Event event = (Event) object;
        long current = System.currentTimeMillis();
        Date startDate = event.getStartTime();
        // The close is measured from the start time: with a 10:00 start and a 2-hour close window,
        // the session counts as ended after 12:00. Non-Event sessions never end.
        long endTime = (startDate != null ? startDate.getTime() : 0L)
                + SessionConfig.getSessionLiveCloseMillis();

        return current > endTime;
    }

    private void openComposeScreen() {
        NavigationRequest request = new NavigationRequest(
               "/session_live_stream_compose"
        );

        // The session id travels as the request's object id.
        request.setObjectId(getSessionId());

        ActionDispatcher.postAction(request, true);
    }

    @Subscribe
    public void onNewStreamMessageReceived(SessionLiveService.MessagesReceivedEvent event) {

        // Events for other sessions are ignored. A match only restarts the loader and does not
        // sync.
        if (!getSessionId().equals(event.sessionId)) {
            return;
        }

        reloadLoader();
    }

    @Subscribe
    public void onStreamMessageSynced(SessionLiveService.StreamSyncCompleteEvent event) {

        if (!getSessionId().equals(event.sessionId)) {
            return;
        }

        // messageList is null when a placeholder layout was shown.
        if (messageList != null) {
            messageList.setRefreshing(false);
        }
    }

    @Override
    public boolean tracksOnResume() {
        return true;
    }

    @Override
    protected boolean usesCustomToolbar() {
        return true;
    }
}
