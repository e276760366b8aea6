package com.selbero.azimov.events.pager;

/**
 * Bus event: the titles of the detail page's tabs changed (a count in a section key).
 */
public class RefreshPagerTitlesEvent {
}
