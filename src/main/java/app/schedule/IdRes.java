/*
 * Holds the module's view ids as static int constants copied from R.id when this class
 * initializes. Fields are sorted by name.
 */
package app.schedule;

/** Ids of the views the code reads by name. */
public final class IdRes {
    /**
     * Each value mirrors the R.id entry of the same name.
     */
    public static final int content_layout = R.id.content_layout;
    public static final int counter_text = R.id.counter_text;
    public static final int emptyMessage = R.id.emptyMessage;
    public static final int emptyView = R.id.emptyView;
    public static final int header_panel = R.id.header_panel;
    public static final int ms_filter = R.id.ms_filter;
    public static final int title_text = R.id.title_text;
    public static final int toggle_image = R.id.toggle_image;
    public static final int tv_filter_title = R.id.tv_filter_title;
    public static final int tv_filter_value = R.id.tv_filter_value;
}
