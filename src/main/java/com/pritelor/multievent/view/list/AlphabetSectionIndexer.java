/*
 * Section indexer that keys each list row by its title, passing the character string to the base
 * as its set of sections.
 */
package com.pritelor.multievent.view.list;

import com.pritelor.core.view.list.KeyedSectionIndexer;
import com.pritelor.multievent.view.HeaderItem;
import com.pritelor.multievent.view.ListItem;
import com.pritelor.multievent.view.MediaItem;

public class AlphabetSectionIndexer extends KeyedSectionIndexer<ListItem> {

  public AlphabetSectionIndexer() {
    super("#ABCDEFGHIJKLMNOPQRSTUVWXYZ");
  }

  @Override
  protected String getSectionKey(ListItem element) {

    // Only media and header rows carry a title; any other row gets a null key.
    return element instanceof MediaItem ?
        ((MediaItem) element).getTitle() :
        element instanceof HeaderItem ?
        ((HeaderItem) element).getTitle() :
            null;
  }
}
