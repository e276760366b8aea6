/*
 * Extends the result observer with what the list presenters call on their screen to append row
 * batches, set sections, show the empty state and reach the host activity for dialogs.
 */
package com.pritelor.multievent.view.list;

import android.app.Activity;

import com.pritelor.core.view.list.ListSectionIndexer;
import com.pritelor.multievent.view.ListItem;

import app.callback.ResultObserver;

import java.util.List;

public interface MEGEventListView extends ResultObserver<List<ListItem>> {

  void showEmpty();
  Activity getActivity();
  void setListener(ListSectionIndexer<List<ListItem>> sectionIndexer);
  void onItemsAppended(List<ListItem> mediaItems);
}
