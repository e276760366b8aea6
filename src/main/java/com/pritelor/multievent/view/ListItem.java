package com.pritelor.multievent.view;

/** A row of the event catalog list: an event (MediaItem) or a section header (HeaderItem). */
public interface ListItem {}
