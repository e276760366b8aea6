/*
 * Shows message board posts as names in a grid. A SearchController supplies the posts and is told
 * about data changes on resume and on each KeyedRecord bus event. When its results change, it
 * calls back onResultsChanged, which refills the adapter. The grid's column count comes from the
 * settings for the current orientation. A tap builds a "/message_board" request from the tapped
 * post's uuid.
 */
package com.selbero.azimov.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.annotation.Nullable;

import com.selbero.azimov.R;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.answers.SearchController;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.listeners.ResultListener;
import com.selbero.azimov.model.Message2;
import com.selbero.azimov.schedule.KeyedRecord;
import com.squareup.otto.Subscribe;

import app.config.SettingsKt;

/**
 * The message board: its posts in a grid, newest first. A tap opens the post ("/message_board"),
 * the Post button opens the composer ("/message_board_compose").
 */
public class MessageBoardListFragment extends BaseFragment implements ResultListener {

  private SearchController controller;
  private ArrayAdapter<String> adapter;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    enableEventBus();
    // This fragment is passed as the controller's ResultListener, so the controller's result
    // updates come back through onResultsChanged.
    controller = new SearchController(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_message_board_list, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
    GridView grid = (GridView) view.findViewById(R.id.messages_grid);
    // The orientation is read each time the view is created, so after a rotation the grid takes
    // the other column count from the settings.
    boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    grid.setNumColumns(landscape ? SettingsKt.getPsnMessageCollectionColumnsCountLandscape()
      : SettingsKt.getPsnMessageCollectionColumnsCount());
    grid.setAdapter(adapter);
    // The position indexes controller.getItems() directly. That works because onResultsChanged
    // adds the names in the same order.
    grid.setOnItemClickListener((parent, row, position, id) -> ActionDispatcher.post(
      new NavigationRequest("/message_board?serial=" + controller.getItems().get(position).getUuid())));
    view.findViewById(R.id.messageboard_post_button).setOnClickListener(
      v -> ActionDispatcher.post(new NavigationRequest("/message_board_compose")));
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, including a return from a post or the composer.
    controller.onDataChanged();
    controller.refresh();
  }

  /** The message store has new posts. */
  @Subscribe
  public void onMessagesChanged(KeyedRecord event) {
    controller.onDataChanged();
  }

  @Override
  public void onResultsChanged() {
    // The adapter is cleared before refilling, so no stale rows remain and row positions match the
    // controller's list.
    adapter.clear();
    for (Message2 message : controller.getItems()) {
      adapter.add(message.getName());
    }
  }
}
