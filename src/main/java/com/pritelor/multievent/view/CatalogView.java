package com.pritelor.multievent.view;

import com.pritelor.multievent.data.EventDTO;

import app.catalog.sort.SectionKey;

/** Turns catalog events and section keys into the list's rows. */
public interface CatalogView {
    ListItem toListItem(EventDTO event);

    ListItem createHeader(SectionKey key);
}
