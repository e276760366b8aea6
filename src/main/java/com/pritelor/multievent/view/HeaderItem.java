package com.pritelor.multievent.view;

/** A section header of the event catalog list. */
public class HeaderItem implements ListItem {
    private final String title;

    public HeaderItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
