package com.selbero.azimov.game;

import java.util.ArrayList;

/**
 * Posted by GameApi when a new leaderboard arrived.
 */
public class LeaderboardUpdatedEvent {
	private final ArrayList<LeaderboardEntry> entries;

	public LeaderboardUpdatedEvent(ArrayList<LeaderboardEntry> entries) {
		this.entries = entries;
	}

	public ArrayList<LeaderboardEntry> getEntries() {
		return entries;
	}
}
