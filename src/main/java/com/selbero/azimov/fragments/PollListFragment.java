/*
 * Shows the polls of one session in a pull-to-refresh list and lets the user answer them. The
 * pollId field chooses the data: null loads every poll of the session, while a value loads that
 * single poll, and each change is followed by restartLoader so onCreateLoader runs again. When
 * polls use separate details, list rows cannot vote and a tap opens the poll, and back returns to
 * the list. Submitted answers go through Poll.saveAnswers and then a sync with the live service.
 * The sync callback stops the refresh spinner, and a PollsSyncedEvent for the same session reloads
 * the current query.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import app.config.SettingsKt;

import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.adapter.CursorAdapter2;
import com.selbero.azimov.adapter.PollAdapter;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.Selectable;
import com.selbero.azimov.model.userdata.Poll;
import com.selbero.azimov.services.SessionLiveService;
import com.selbero.azimov.view.SwipeRefreshListView;

import com.squareup.otto.Subscribe;

import java.util.List;

import org.json.JSONArray;

public class PollListFragment extends NavigationFragment2 implements
        Selectable, LoaderManager.LoaderCallbacks<Cursor> {

    private SwipeRefreshListView listView;
    private PollAdapter pollAdapter;

    private String sessionId;
    private Integer pollId;

    /**
     * Voting happens in the list itself unless polls use separate details. In that case it is only
     * possible once a single poll is opened and pollId is set.
     */
    private boolean canVote() {
        return !SettingsKt.isPollSeparateDetails() || pollId != null;
    }

    private String getSessionId() {
        return sessionId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set before onCreate. This session id feeds every loader, every sync
        // call and the bus event check.
        sessionId = getArguments().getString("details_session_id");
    }

    /**
     * Called by the PollAdapter submit callback with the poll id and the checked options, which
     * are wrapped in a JSONArray before saving.
     */
    private void submitPollResponse(int pollId, List checked) {

        // Update data
        Poll.saveAnswers(getSessionId(), pollId, new JSONArray(checked), false);

        // Refresh data for the list
        refreshPolls();

    }

    private void onPollOptionClicked(View view) {
        // The view tag holds the poll id (a Long on the row, an Integer on the footer). Setting it
        // switches the loader from the session list to that single poll.
        pollId = ((Number) view.getTag()).intValue();
        // Expanded mode is set before the restart so the adapter is already in single-poll mode
        // when the new cursor arrives.
        pollAdapter.setExpanded(true);
        restartLoader();
    }

    @Override
    public boolean tracksOnResume() {
        return true;
    }

    public boolean isSwipeRefreshEnabled() {
        return true;
    }

    /**
     * Returns true when it used the back press to leave an opened poll and return to the session
     * list. It returns false when the list is already showing, so back is handled as usual.
     */
    public boolean onBackPressed() {
        if (pollId != null) {
            pollId = null;
            pollAdapter.setExpanded(false);
            restartLoader();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not resolved against the
        // container.
        return inflater.inflate(getLayoutId(), null);
    }

    protected boolean usesCustomLayout() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("ARG_POLL_ID")) {
                // The value is written by onSaveInstanceState under this key.
                pollId = (Integer) savedInstanceState.getSerializable("ARG_POLL_ID");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null pollId is stored as well, so the key is present on restore but yields null, which
        // means the session list.
        outState.putSerializable("ARG_POLL_ID", pollId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get the list
        listView = (SwipeRefreshListView) view.findViewById(ResourceIds2.pollList);
        listView.setEmptyView(createEmptyView());

        // Help to pull down to refresh
        listView.setOnRefreshListener(() ->
                refreshPolls());

        // Bind the list view
        listView.setAdapter(null);
        // canVote is fixed when the adapter is created here. Later pollId changes only toggle
        // setExpanded and do not rebuild the adapter.
        listView.setAdapter(createPollAdapter());

        // Restart list
        restartLoader();

        // Refresh automatically
        refreshPolls();
    }

    protected CursorAdapter2 createPollAdapter() {
        final boolean canVote = canVote();

        pollAdapter = new PollAdapter(getActivity(),
                canVote,
                (pollId, checked) -> submitPollResponse(pollId, checked));

        // Only non-voting rows get the click listener, which opens the tapped poll through
        // onPollOptionClicked.
        if (!canVote) {
            pollAdapter.setOnPollClickListener(v -> onPollOptionClicked(v));
        }

        return pollAdapter;
    }

    protected View createEmptyView() {

        final String emptyTitle = getString(StringIds2.pollsEmptyTitle);
        final String emptyMessage = getString(StringIds2.pollsEmptyMessage);

        View view = View.inflate(getAppContext(), ResourceIds3.emptyStateLayout, null);

        ((ImageView) view.findViewById(ResourceIds2.emptyIcon)).setImageResource(ResourceIds.pollsEmptyIcon);
        ((TextView) view.findViewById(ResourceIds2.emptyTitle)).setText(emptyTitle);

        final TextView messageView = (TextView) view.findViewById(ResourceIds2.emptyMessage);
        // An empty message hides the message view instead of leaving a blank line under the title.
        if (!TextUtils.isEmpty(emptyMessage)) {
            messageView.setText(emptyMessage);
        } else {
            messageView.setVisibility(View.GONE);
        }

        return view;
    }

    protected int getLayoutId() {
        return ResourceIds3.pollListLayout;
    }

    private void refreshPolls() {
        // The completion callback is routed through onPollsRefreshed, which posts the spinner stop
        // to the UI thread, because the list view must be touched there.
        SessionLiveService.getInstance().syncPollAnswers(getActivity(),
                getSessionId(), res -> onPollsRefreshed(res));
    }

    private void onPollsRefreshed(Boolean result) {
        // The result flag is ignored, so the spinner stops on success and failure alike.
        UiUtils.runOnUiThread(() -> stopRefreshing());
    }

    private void stopRefreshing() {
        listView.setRefreshing(false);
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Return the proper loader
        if (pollId == null) {
            return Poll.createSessionPollsLoader(getAppContext(), getSessionId());
        } else {
            return Poll.createPollLoader(getAppContext(), pollId);
        }

    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        // pollAdapter is created in onViewCreated before the first restartLoader, so it exists
        // when results arrive.
        pollAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        // Guarded because a reset can arrive when no adapter was ever created.
        if (pollAdapter != null) {
            pollAdapter.changeCursor(null);
        }
    }

    /**
     * Listening to an update of some polls
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onPollsUpdated(SessionLiveService.PollsSyncedEvent event) {
        // Events for other sessions are ignored. A match reruns whichever query is active, single
        // poll or session list.
        if (getSessionId().equals(event.sessionId)) {
            restartLoader();
        }
    }

    protected void restartLoader() {
        int loaderId = 0;
        // Restarting the same id 0 discards the previous query and calls onCreateLoader again with the current
        // pollId.
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(loaderId, null, this);
    }
}
