/*
 * Converts each EventDTO into a MediaItem and each SectionKey into a HeaderItem for the catalog
 * list.
 */
package com.pritelor.multievent.view;

import android.text.TextUtils;

import com.pritelor.multievent.data.EventDTO;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import app.catalog.CatalogProvider;
import app.catalog.sort.SectionKey;

/**
 * Catalog rows: an event shows its title, its dates and city as subtitle, and its image and thumbnail;
 * a section shows its label.
 */
public class DefaultCatalogView implements CatalogView {
    /**
     * A date-only formatter in medium length, so any time of day is dropped from the subtitle.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM);
    private final CatalogProvider provider;

    public DefaultCatalogView(CatalogProvider provider) {
        this.provider = provider;
    }

    @Override
    public ListItem toListItem(EventDTO event) {
        String dates = DATE.format(event.getStartDateTime());
        // Each date is compared in its own zone. An event that ends on its start day shows one
        // date; otherwise the subtitle shows "start - end".
        if (!event.getEndDateTime().toLocalDate().equals(event.getStartDateTime().toLocalDate())) {
            dates += " - " + DATE.format(event.getEndDateTime());
        }
        // An empty or null city leaves only the dates; otherwise the city is appended after " · ".
        final String subtitle = TextUtils.isEmpty(event.getCity()) ? dates : dates + " · " + event.getCity();
        return new MediaItem(event.getId(), event.getTitle(), subtitle, event.getImage(), event.getThumbImage());
    }

    @Override
    public ListItem createHeader(SectionKey key) {
        return new HeaderItem(key.getLabel());
    }
}
