package app.core.feature.agenda.schedule;

/** Ids of the drawables the code reads by name. */
public final class ScheduleIcons {
    public static final int emptyAgenda = R.drawable.emptyAgenda;
    public static final int noContent = R.drawable.noContent;
    public static final int viewSessions = R.drawable.viewSessions;
}
