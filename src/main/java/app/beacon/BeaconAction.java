/*
 * Holds the fixed settings of one beacon action: messages, deep links, trigger type, active time
 * window, dwell time, re-trigger interval, signal threshold and flags. The nested builder's
 * package-private fields are filled in directly by callers and handed to the constructor, which
 * copies them and turns a null primary deep link into an empty string. Deep-link URLs are parsed
 * into NavigationRequest objects on demand, with the fallback URL used when the primary is empty.
 * Equality and hashing rest on the serial alone.
 */
package app.beacon;

import android.net.Uri;
import android.text.TextUtils;

import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;

import java.util.Date;

/**
 * Encapsulates a beacon action
 *
 */
public class BeaconAction {

    private final String serial;
    private final String message;
    private final String deepLinkUrl;
    private final String fallbackMessage;
    private final String fallbackDeepLinkUrl;
    private final TriggerType triggerType;
    private final Date timeStart;
    private final Date timeStop;
    /**
     * Held in milliseconds.
     */
    private final long minDwellTimeMillis;
    private final boolean backgroundModeEnabled;
    private final boolean inRange;
    /**
     * Minimum gap in milliseconds between two firings; BeaconTriggerTracker allows no re-trigger
     * when it is zero or negative.
     */
    private final long triggerFrequencyMillis;
    private final boolean trackingFootFall;
    /**
     * Signal threshold used by matchesRssi: a negative value sets a floor, zero disables the
     * check.
     */
    private final int rssi;
    private final String description;

    public BeaconAction(BeaconActionBuilder builder) {
        this.serial = builder.serial;
        this.triggerType = builder.triggerType;
        this.timeStart = builder.timeStart;
        this.timeStop = builder.timeStop;
        this.minDwellTimeMillis = builder.minDwellTimeMillis;
        this.message = builder.message;
        this.fallbackMessage = builder.fallbackMessage;
        // Only the primary link is normalised, so deepLinkUrl is never null afterwards while
        // fallbackDeepLinkUrl may be.
        if (builder.deepLinkUrl != null) {
            this.deepLinkUrl = builder.deepLinkUrl;
        } else {
            this.deepLinkUrl = "";
        }
        this.fallbackDeepLinkUrl = builder.fallbackDeepLinkUrl;
        this.backgroundModeEnabled = builder.backgroundModeEnabled;
        this.inRange = builder.inRange;
        this.trackingFootFall = builder.trackingFootFall;
        this.triggerFrequencyMillis = builder.triggerFrequencyMillis;
        this.rssi = builder.rssi;
        this.description = builder.description;
    }

    public String getUniqueSerial() {
        // Appends the linked event's serial so actions pointing to different events stay distinct
        String serial = this.serial;
        // An empty deepLinkUrl still parses into a request. The suffix is added only for an object
        // link that resolves to an Event, so serial A1 linked to event E9 gives A1_E9.
        NavigationRequest request = new NavigationRequest(Uri.parse(deepLinkUrl));
        DataObject point = request.getDataObject();
        if (request.isObjectLink() && point instanceof Event) {
            serial += "_" + point.getSerial();
        }

        return serial;
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public String getFallbackDeepLinkUrl() {
        return fallbackDeepLinkUrl;
    }

    public String getFallbackMessage() {
        return fallbackMessage;
    }

    public String getMessage() {
        return message;
    }

    public long getMinDwellTimeMillis() {
        return minDwellTimeMillis;
    }

    /**
     * Prefers the primary URL, then the fallback. Returns null when both are null or empty, so
     * callers must check for null. A new request is built on every call.
     */
    public NavigationRequest getDeepLinkAction() {
        String url = deepLinkUrl;
        if (TextUtils.isEmpty(url)) {
            url = fallbackDeepLinkUrl;
        }

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        return new NavigationRequest(Uri.parse(url));
    }

    public String getSerial() {
        return serial;
    }

    public long getTriggerFrequencyMillis() {
        return triggerFrequencyMillis;
    }

    public TriggerType getTriggerType() {
        return triggerType;
    }

    public boolean isBackgroundModeEnabled() {
        return backgroundModeEnabled;
    }

    public boolean isInRange() {
        return inRange;
    }

    public boolean isActiveNow() {
        Date now = DateUtil.now();

        // Active when now lies within the optional start and stop times, both inclusive
        return (timeStart == null || timeStart.before(now) || timeStart.equals(now))
                && (timeStop == null || timeStop.after(now) || timeStop.equals(now));
    }

    public boolean isTrackingFootFall() {
        return trackingFootFall;
    }

    /**
     * True when no threshold is set (0), or when the reading is strictly stronger than a negative
     * threshold. With -70, a reading of -65 matches and -70 or -75 does not. A positive threshold
     * matches nothing.
     */
    public boolean matchesRssi(int rssi) {
        return (this.rssi < 0 && this.rssi < rssi) || this.rssi == 0;
    }

    @Override
    public String toString() {
        return "BeaconAction{" +
                "mSerial=" + serial +
                ", mTriggerType=" + triggerType +
                ", mTimeStart=" + timeStart +
                ", mTimeStop=" + timeStop +
                ", mMinDwellTimeInMilli=" + minDwellTimeMillis +
                ", mMessage='" + message + '\'' +
                ", mFallbackMessage='" + fallbackMessage + '\'' +
                ", mDeeplinkUrl='" + deepLinkUrl + '\'' +
                ", mFallbackDeeplinkUrl='" + fallbackDeepLinkUrl + '\'' +
                ", mIsBackgroundModeEnabled=" + backgroundModeEnabled +
                ", mIsInRange=" + inRange +
                ", mIsTrackingFootFall=" + trackingFootFall +
                ", mTriggerFrequencyMilliseconds=" + triggerFrequencyMillis +
                ", mDescription=" + description +
                '}';
    }

    /**
     * Compares only the serial, matching hashCode, so actions with the same serial but different
     * settings count as one in sets and maps. A null serial throws NullPointerException here.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || BeaconAction.class != obj.getClass()) {
            return false;
        }

        BeaconAction other = (BeaconAction) obj;

        return serial.equals(other.serial);
    }

    @Override
    public int hashCode() {
        return serial.hashCode();
    }

    /**
     * Builds a {@link BeaconAction}
     */
    public static class BeaconActionBuilder {

        /**
         * The fields are package-private and assigned directly, with no setters or build method;
         * the BeaconAction constructor reads them as they stand.
         */
        String serial;
        TriggerType triggerType;
        Date timeStart;
        Date timeStop;
        long minDwellTimeMillis;
        long triggerFrequencyMillis;
        int rssi;
        String message;
        String fallbackMessage;
        /**
         * Defaults to empty, but a caller may still assign null, which the BeaconAction
         * constructor turns back into an empty string.
         */
        String deepLinkUrl = "";
        String fallbackDeepLinkUrl = "";
        boolean backgroundModeEnabled;
        boolean inRange;
        boolean trackingFootFall;
        String description;
    }

}
