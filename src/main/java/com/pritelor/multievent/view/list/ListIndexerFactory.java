/*
 * Chooses a section indexer for a sort kind: kind 2 gets the alphabetical title indexer, and every
 * other kind gets none.
 */
package com.pritelor.multievent.view.list;

import com.pritelor.core.view.list.ListSectionIndexer;
import com.pritelor.multievent.view.ListItem;

import app.catalog.sort.SortKind;

import java.util.List;

public class ListIndexerFactory {

  public ListSectionIndexer<List<ListItem>> createIndexer(SortKind kind) {
    switch (kind.getKind()) {
      case 2:
        return new AlphabetSectionIndexer();
      default:
        return null;
    }
  }
}
