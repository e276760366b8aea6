/*
 * Shows one ActionsTab as a two-column grid of GameActionAdapter cells; the tab is passed in the
 * arguments as a Parcelable under ARG_GAME_TAB_ACTIONS. newInstance must be used so that onCreate
 * finds the tab, and onViewCreated builds the adapter from it. A tap posts a /game_action
 * NavigationRequest carrying the action's key. A GameTabEvent for the same tab replaces the tab
 * and its actions in place.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.fragments.NavigationFragment2;
import com.squareup.otto.Subscribe;

/**
 * One actions tab of the game: a grid of its actions; a tap opens the action ("/game_action").
 * Redrawn when an event updates this tab.
 */
public class GameTabFragment extends NavigationFragment2 {

	private ActionsTab tab;
	private GameActionAdapter adapter;

	public static GameTabFragment newInstance(ActionsTab tab) {
		GameTabFragment frag = new GameTabFragment();
		Bundle args = new Bundle();
		args.putParcelable("ARG_GAME_TAB_ACTIONS", tab);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() returns null unless the fragment was created through newInstance, and
		// this line then throws.
		tab = getArguments().getParcelable("ARG_GAME_TAB_ACTIONS");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.game_fragment_actions, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		RecyclerView list = view.findViewById(R.id.button_list);
		list.setLayoutManager(new GridLayoutManager(getContext(), 2));
		adapter = new GameActionAdapter(tab.getActions());
		adapter.setOnActionClickListener(action -> {
			NavigationRequest nr = new NavigationRequest("/game_action");
			nr.setActionKey(action.getKey());
			ActionDispatcher.post(nr);
		});
		list.setAdapter(adapter);
	}

	@Override
	public boolean tracksOnCreate() {
		return true;
	}

	@Subscribe
	public void onGameTabUpdated(GameTabEvent e) {
		// Only an ActionsTab with this tab's key is taken, and events for other tabs are ignored.
		// An event that arrives before the adapter exists is dropped, so the grid is built from
		// the tab in the arguments.
		if (adapter != null && e.getTab() instanceof ActionsTab && tab.getKey().equals(e.getTab().getKey())) {
			tab = (ActionsTab) e.getTab();
			adapter.setActions(tab.getActions());
		}
	}
}
