/*
 * Shows GameApi's held stats as soon as the view exists, and again for each GameStats posted on
 * the bus (GameApi.fetchRank posts one), writing score and rank into game_fragment_stats.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.fragments.NavigationFragment2;
import com.squareup.otto.Subscribe;

/**
 * The game header: the player's score and rank among the players, from GameApi; redrawn when new
 * stats arrive.
 */
public class GameStatsFragment extends NavigationFragment2 {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.game_fragment_stats, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		showStats(GameApi.getInstance().getStats());
	}

	@Override
	public boolean tracksOnCreate() {
		return true;
	}

	@Subscribe
	public void onStatsUpdated(GameStats stats) {
		showStats(stats);
	}

	private void showStats(GameStats stats) {
		View v = getView();
		// Without a view there are no fields to write into, so the stats are dropped.
		if (v == null) {
			return;
		}
		TextView score = v.findViewById(R.id.leaderboard_points);
		TextView rank = v.findViewById(R.id.leaderboard_rank);
		score.setText(stats.getScore() == null ? "" : String.valueOf(stats.getScore()));
		// A null rank blanks the field, and the player count is appended only when it is known.
		// For example, rank 3 of 40 players shows "3 / 40", while rank 3 with no count shows "3".
		rank.setText(stats.getRank() == null ? "" : stats.getRank() + (stats.getPlayers() == null ? "" : " / " + stats.getPlayers()));
	}
}
