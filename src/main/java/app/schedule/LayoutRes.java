package app.schedule;

/** Ids of the layouts the filter widgets inflate by name. */
public final class LayoutRes {
    public static final int expandable_view = R.layout.expandable_view;
    public static final int filter_chip = R.layout.filter_chip;
    public static final int filter_time_range = R.layout.filter_time_range;
    public static final int list = R.layout.schedule_session_list;
}
