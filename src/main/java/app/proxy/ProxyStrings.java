/*
 * Gathers string resource ids under constant names: proxy host and version, meeting headings,
 * registration outcome messages and error titles.
 */
package app.proxy;

/** Ids of the strings the code reads by name. */
public final class ProxyStrings {
    /**
     * Each constant holds the resource id, not the text; resolve it with Context.getString or
     * Resources.getString before showing it.
     */
    public static final int defaultTopRightIconName = R.string.defaultTopRightIconName;
    public static final int genericErrorMessage = R.string.genericErrorMessage;
    public static final int meetingOrganizerTitle = R.string.meetingOrganizerTitle;
    public static final int meetingParticipantsTitle = R.string.meetingParticipantsTitle;
    public static final int meetingStatusMapping = R.string.meetingStatusMapping;
    public static final int meetingStatusTitle = R.string.meetingStatusTitle;
    public static final int missingClusterGroupErrorTitle = R.string.missingClusterGroupErrorTitle;
    public static final int proxyHost = R.string.proxyHost;
    public static final int proxyVersion = R.string.proxyVersion;
    /**
     * The registration ids from here on cover the messages for adding, wait-listing, failing,
     * pending and removing a registration, matching the outcomes a registration tap can report.
     */
    public static final int registrationAddSuccessMessage = R.string.registrationAddSuccessMessage;
    public static final int registrationAddWaitlistMessage = R.string.registrationAddWaitlistMessage;
    public static final int registrationFailureMessage = R.string.registrationFailureMessage;
    public static final int registrationPendingAffirmativeTitle = R.string.registrationPendingAffirmativeTitle;
    public static final int registrationPendingNegativeTitle = R.string.registrationPendingNegativeTitle;
    public static final int registrationPendingRemovalMessage = R.string.registrationPendingRemovalMessage;
    public static final int registrationRemoveSuccessMessage = R.string.registrationRemoveSuccessMessage;
}
