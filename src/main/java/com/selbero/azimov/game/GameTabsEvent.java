/*
 * Carries the full refreshed list of game tabs to subscribers such as GameFragment, which swaps it
 * into its pager adapter.
 */
package com.selbero.azimov.game;

import java.util.ArrayList;

public class GameTabsEvent {
	private final ArrayList<GameTab> tabs;

	public GameTabsEvent(ArrayList<GameTab> tabs) {
		this.tabs = tabs;
	}

	public ArrayList<GameTab> getTabs() {
		return tabs;
	}
}
