/*
 * Shows the leaderboard in a list, with a stats fragment embedded, and opens an attendee's profile
 * when a row is tapped. Rows come from GameApi when content is set up and are replaced whenever a
 * LeaderboardUpdatedEvent arrives on the main-thread bus. Whether taps open profiles depends on
 * canOpenProfile, which is checked again after the view is created and on every attendee change
 * event. The cursor loader callbacks do nothing here.
 */
package com.selbero.azimov.game;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pritelor.database.attendee.DatabaseAccessKt;
import com.selbero.azimov.R;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.fragments.BaseDataFragment;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.services.AttendeeApi;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class LeaderboardFragment extends BaseDataFragment {


    private LeaderboardAdapter adapter;

    /**
     * Taps do nothing until the attendee database exists and the attendee list is enabled.
     */
    private boolean canOpenProfile = false;

    private boolean hasAttendeeSession() {
        return DatabaseAccessKt.getSqliteDatabase() != null && AttendeeApi.getInstance().isAttendeeListEnabled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so bus events keep reaching this fragment when
        // its view is destroyed and made again.
        MainThreadBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a_empty_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        MainThreadBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GameStatsFragment f = new GameStatsFragment();
        androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.game_stats_container, f);
        transaction.commit();

        // Checked here so that a view made again picks up a database that was downloaded while it
        // was gone.
        canOpenProfile = hasAttendeeSession();
    }

    @Override
    protected void setupContent() {

        ArrayList<LeaderboardEntry> entries = GameApi.getInstance().getLeaderboard();
        setListAdapter(adapter = new LeaderboardAdapter(entries));
        // Single choice mode lets the tapped row stay checked.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (canOpenProfile) {
                    // Reads the adapter's current entries, so a tap after an update opens the
                    // entry that is now at that position.
                    LeaderboardEntry entry = adapter.getEntries().get(position);
                    ActionDispatcher.dispatch(new Attendee(entry.getId()));
                }
            }
        });
    }

    @Subscribe
    public void onAttendeeDBDownload(AttendeeApi.ChangedEvent e) {
        canOpenProfile = hasAttendeeSession();
    }

    @Subscribe
    public void onLeaderboardUpdated(LeaderboardUpdatedEvent e) {
        // An event that comes before setupContent has made the adapter is dropped; setupContent
        // later reads the current leaderboard from GameApi.
        if (adapter == null) {
            return;
        }

        adapter.setEntries(e.getEntries());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {}

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returning null means this fragment creates no cursor loader.
        return null;
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {}
}
