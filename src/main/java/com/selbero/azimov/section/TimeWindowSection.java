package com.selbero.azimov.section;

import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.adapter.DetailCursorAdapter;
import com.selbero.azimov.adapter.MapAdapter;
import com.selbero.azimov.answers.AnswerTracker;
import com.selbero.azimov.contracts.CursorItem;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;

import app.component.shortcut.DebugSettings;
import app.config.SettingsKt;
import com.selbero.azimov.agenda.DateUtil;

import org.json.JSONObject;

import java.util.Date;

/**
 * Feedback section that uses time windows
 */
public class TimeWindowSection extends UrlSection {
    private AnswerTracker answerTracker;

    /**
     * Creates a feedback header
     *
     * @param section    the feedback section object
     * @param tabHost    the tab host
     * @param dataType   the event
     * @param tracker    tracks answers
     */
    public TimeWindowSection(
        Cursor section,
        TabHost tabHost,
        DataObject dataType,
        AnswerTracker tracker
    ) {
        super(section, tabHost, dataType);
        this.answerTracker = tracker;
    }

    /**
     * Returns whether the feedback for the current event is within its timed showing and buffer config.
     *
     * @param event to check in
     * @return true/false if the current event is within a showbuffer
     */
    public static boolean isAvailable(Event event) {
        return isAvailableAt(event, null);
    }

    /**
     * Returns whether the feedback for the current event is within its timed showing and buffer config.
     *
     * @param event to check in
     * @param config to check in
     * @return true/false if the current event is within a showbuffer
     */
    public static boolean isAvailableAt(Event event, JSONObject config) {
        // The debug setting shows feedback regardless of time.
        if (DebugSettings.getInstance().getShowHiddenFeedback()) {
            return true;
        }
        Date start = event.getStartTime();

        // With no start time the feedback is always available.
        if (null != start) {
            long startTimestamp = start.getTime();
            long currentTime = DateUtil.now().getTime();

            //  don't show if now is before start
            if (SettingsKt.isDetailFeedbackShownAtTimeStart() && currentTime < startTimestamp) {
                return false;
            }

            //  look on the config for offset
            long timeWindow = Long.MAX_VALUE;
            if (null != config) {
                // The config offset is added to the start time as it is, in milliseconds.
                timeWindow = config.optLong("time_start_offset", Long.MAX_VALUE);
            }

            if (timeWindow == Long.MAX_VALUE) {
                long configWindow = SettingsKt.getFeedbackTimeStartOffset();
                if (configWindow != Long.MAX_VALUE) {
                    // The setting is in seconds, so 600 becomes 600000 ms and shows feedback 10
                    // minutes after start.
                    timeWindow = configWindow * 1000;
                }
            }

            //  hide until this offset
            if (timeWindow != Long.MAX_VALUE && currentTime < (startTimestamp + (timeWindow))) {
                return false;
            }

            //  check end buffer
            timeWindow = SettingsKt.getFeedbackHidePastEventBufferSeconds() * 1000;
            Date stop = event.getStopTime();
            // When there is no stop time, the start time is used as the end.
            long endTimestamp = null != stop ? stop.getTime() : startTimestamp;

            if (timeWindow != 0 && currentTime > endTimestamp + timeWindow) {
                return false;
            }
        }

        return true;
    }

    @Override
    public CursorItem.Visibility getStatus() {
        DataObject type = item;
        // The section's own style options are passed as the config, so a per-section offset
        // overrides the global one.
        if (type instanceof Event && !isAvailableAt((Event)type, styleOptions)) {
            return CursorItem.Visibility.NOT_ATTACHED;
        }
        return super.getStatus();
    }

    @Override
    protected DetailCursorAdapter createDataSource() {
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return null;
        }

        // The tracker is handed to the adapter that shows the answers.
        return new MapAdapter(activity, null, title, header, false, sectionKey, styleOptions, item, answerTracker);
    }
}
