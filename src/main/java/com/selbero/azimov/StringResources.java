/*
 * Each constant is the R.string id of the same name, and the text resolves for the current locale
 * when read.
 */
package com.selbero.azimov;

/** Ids of the strings the code reads by name. */
public final class StringResources {
    public static final int calendar_name_format = R.string.calendar_name_format;
    public static final int calendar_option_add = R.string.calendar_option_add;
    public static final int calendar_option_remove = R.string.calendar_option_remove;
    public static final int calendar_sync_header = R.string.calendar_sync_header;
    public static final int default_category_name = R.string.default_category_name;
    /**
     * dismiss and loading are distinct from similarly named strings in Strings, such as
     * loading_message.
     */
    public static final int dismiss = R.string.dismiss;
    public static final int loading = R.string.loading;
    public static final int reminder_dialog_title = R.string.reminder_dialog_title;
}
