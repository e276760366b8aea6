/*
 * Carries one refreshed game tab to bus subscribers such as GameActionFragment.
 */
package com.selbero.azimov.game;

public class GameTabEvent {
	private final GameTab tab;

	public GameTabEvent(GameTab tab) {
		this.tab = tab;
	}

	public GameTab getTab() {
		return tab;
	}
}
