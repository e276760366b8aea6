package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import c.q.a.a;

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

import e.h.a.h_2;

import java.util.List;

import org.json.JSONArray;

public class PollListFragment extends NavigationFragment2 implements
        Selectable, a.a_2<Cursor> {

    private SwipeRefreshListView listView;
    private PollAdapter pollAdapter;

    private String sessionId;
    private Integer pollId;

    /**
     * With separate poll details off, voting happens directly in the list. With them on, voting is
     * only possible once a poll has been selected.
     */
    private boolean canVote() {
        return !SettingsKt.isPollSeparateDetails() || pollId != null;
    }

    private String getSessionId() {
        return sessionId;
    }

    @Override
    public void H1(Bundle savedInstanceState) {
        super.H1(savedInstanceState);

        sessionId = L0().getString("details_session_id");
    }

    private void submitPollResponse(int pollId, List checked) {

        // Update data
        Poll.saveAnswers(getSessionId(), pollId, new JSONArray(checked), false);

        // Refresh data for the list
        refreshPolls();

    }

    private void onPollOptionClicked(View view) {
        // The view tag must hold the Integer poll id. Setting it switches the loader from the
        // session list to that single poll.
        pollId = (Integer) view.getTag();
        pollAdapter.setExpanded(true);
        restartLoader();
    }

    @Override
    public boolean isSwipeRefreshEnabled() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Back first collapses an open poll back to the list and consumes the press. Only with no
        // poll open does it fall through.
        if (pollId != null) {
            pollId = null;
            pollAdapter.setExpanded(false);
            restartLoader();
            return true;
        }
        return false;
    }

    @Override
    public View L1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), null);
    }

    @Override
    protected boolean usesCustomLayout() {
        return true;
    }

    @Override
    public void B1(Bundle savedInstanceState) {
        super.B1(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("ARG_POLL_ID")) {
                // The value is written by d2 under this key.
                pollId = savedInstanceState.getInt("ARG_POLL_ID");
            }
        }
    }

    @Override
    public void d2(Bundle outState) {
        // putSerializable is used because pollId can be null, which putInt cannot hold.
        outState.putSerializable("ARG_POLL_ID", pollId);
        super.d2(outState);
    }

    @Override
    public void g2(View view, Bundle savedInstanceState) {
        super.g2(view, savedInstanceState);

        // Get the list
        listView = (SwipeRefreshListView) view.findViewById(ResourceIds2.pollList);
        listView.setEmptyView(createEmptyView());

        // Help to pull down to refresh
        listView.setOnRefreshListener(() ->
                refreshPolls());

        // Bind the list view
        listView.setAdapter(null);
        listView.setAdapter(createPollAdapter());

        // Restart list
        restartLoader();

        // Refresh automatically
        refreshPolls();
    }

    protected CursorAdapter2 createPollAdapter() {
        // canVote is evaluated once, when the adapter is created. Selecting a poll later only
        // expands the existing adapter.
        final boolean canVote = canVote();

        pollAdapter = new PollAdapter(a(),
                canVote,
                (pollId, checked) -> submitPollResponse(pollId, checked));

        // When voting is not allowed in the list, tapping a poll opens that poll instead.
        if (!canVote) {
            pollAdapter.setOnPollClickListener(v -> onPollOptionClicked(v));
        }

        return pollAdapter;
    }

    protected View createEmptyView() {

        final String emptyTitle = g1(StringIds2.pollsEmptyTitle);
        final String emptyMessage = g1(StringIds2.pollsEmptyMessage);

        View view = View.inflate(t0(), ResourceIds3.emptyStateLayout, null);

        ((ImageView) view.findViewById(ResourceIds2.emptyIcon)).setImageResource(ResourceIds.pollsEmptyIcon);
        ((TextView) view.findViewById(ResourceIds2.emptyTitle)).setText(emptyTitle);

        final TextView messageView = (TextView) view.findViewById(ResourceIds2.emptyMessage);
        // The message view is hidden when there is no text, so it leaves no blank gap.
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
        SessionLiveService.getInstance().syncPollAnswers(a(),
                getSessionId(), res -> onPollsRefreshed(res));
    }

    private void onPollsRefreshed(Boolean result) {
        // The sync callback may arrive off the main thread, so the list update is posted to the UI
        // thread.
        UiUtils.runOnUiThread(() -> stopRefreshing());
    }

    private void stopRefreshing() {
        listView.setRefreshing(false);
    }

    @Override
    public c.q.b.c_2<Cursor> K(int id, Bundle args) {
        // Return the proper loader
        if (pollId == null) {
            return Poll.createSessionPollsLoader(t0(), getSessionId());
        } else {
            return Poll.createPollLoader(t0(), pollId);
        }

    }

    @Override
    public void H(c.q.b.c_2<Cursor> loader, Cursor data) {
        pollAdapter.m(data);
    }

    @Override
    public void A0(c.q.b.c_2<Cursor> loader) {
        if (pollAdapter != null) {
            pollAdapter.m(null);
        }
    }

    /**
     * Listening to an update of some polls
     */
    @SuppressWarnings("unused")
    @h_2
    public void onPollsUpdated(SessionLiveService.PollsSyncedEvent event) {
        // Updates for other sessions are ignored.
        if (getSessionId().equals(event.sessionId)) {
            restartLoader();
        }
    }

    protected void restartLoader() {
        int loaderId = 0;
        // Restarting the same id 0 discards the previous query and calls K again with the current
        // pollId.
        c.q.a.a.c(this).f(loaderId, null, this);
    }
}
