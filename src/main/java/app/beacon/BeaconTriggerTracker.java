/*
 * Rate-limits beacon actions by the time each action serial last fired, and tracks the set of
 * venues currently in range. recordTrigger stores a serial-and-time record in preferences under a
 * key that includes the user id set by loadForUser, and also keeps the time in memory. loadForUser
 * restores those times into memory. In-range actions add their venue on arrival or dwell and
 * remove it on departure, posting an ActiveDevicesChangedEvent each time. The clock is injectable
 * so times can be controlled.
 */
package app.beacon;

import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.events.beacon.ActiveDevicesChangedEvent;
import com.selbero.azimov.model.GlobalPreferences;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function0;

/**
 * Tracks beacon triggers for rate limiting and active devices
 */

public class BeaconTriggerTracker {

    private final GlobalPreferences preferences;
    /**
     * Supplies the current time; the one-argument constructor uses new Date().
     */
    private final Function0<Date> clock;
    /**
     * Last firing time per action serial, in epoch milliseconds.
     */
    private Map<String, Long> lastTriggerTimes = new ConcurrentHashMap<>();
    private final Set<Venue> activeDevices = Collections.synchronizedSet(new HashSet<>());
    private String userId;

    public BeaconTriggerTracker(GlobalPreferences preferences) {
        this(preferences, Date::new);
    }

    public BeaconTriggerTracker(GlobalPreferences preferences, Function0<Date> clock) {
        this.preferences = preferences;
        this.clock = clock;
    }

    /**
     * An action that has never fired is always allowed. After that it is allowed only when its
     * frequency is positive and that long has passed: with frequency 60000, last fire 100000 and
     * now 160000 it is allowed, at 159999 it is not. With frequency zero it fires only once.
     */
    public boolean isRetriggerAllowed(BeaconAction action) {
        if (action == null) {
            return false;
        }

        long now = clock.invoke().getTime();
        Long lastTriggerTime = lastTriggerTimes.get(action.getSerial());

        if (lastTriggerTime == null) {
            return true;
        } else {
            long lastTriggerDuration = action.getTriggerFrequencyMillis();

            if (lastTriggerDuration > 0 && ((now - lastTriggerTime) >= lastTriggerDuration)) {
                return true;
            }
        }

        return false;
    }

    public void clearActiveDevices() {
        activeDevices.clear();
    }

    public void clearTriggerTimes() {
        lastTriggerTimes.clear();
    }

    /**
     * Synchronized so two concurrent records cannot lose each other's entry in the
     * read-modify-write of the stored set. Each firing adds a new serial-and-time string rather
     * than replacing the old one, so the stored set grows.
     */
    public synchronized void recordTrigger(BeaconAction action) {
        TriggerRecord triggerRecord =
                new TriggerRecord(action.getSerial(), clock.invoke().getTime());

        String prefsKey = getPrefsKey();
        Set<String> storedTriggers = preferences.getStringSet(prefsKey, new HashSet<>());
        storedTriggers.add(triggerRecord.serialize());
        preferences.putEncryptedStringSet(prefsKey, storedTriggers);
        lastTriggerTimes.put(action.getSerial(), triggerRecord.time);
    }

    public int getActiveDeviceCount() {
        return activeDevices.size();
    }

    /**
     * Fixed prefix plus user id; before loadForUser the id is null and appears as the text "null".
     */
    String getPrefsKey() {
        return "PREFS_BEACON_TRIGGER_SERIALIZATION" + userId;
    }

    public Map<String, Long> getLastTriggerTimes() {
        return lastTriggerTimes;
    }

    /**
     * The copy is taken while holding the synchronized set's lock, which iterating such a set
     * requires.
     */
    public List<Venue> getActiveDevices() {
        synchronized (activeDevices) {
            return new ArrayList<>(activeDevices);
        }
    }

    /**
     * Only actions flagged as in range change the active set.
     */
    public void trackDevice(BeaconAction beaconAction) {
        if (beaconAction != null && beaconAction.isInRange()) {
            updateActiveDevices(beaconAction);
        }
    }

    /**
     * Adds stored times without clearing the map first, so times from a previous user remain
     * unless clearTriggerTimes is called. When a serial has several records, whichever is iterated
     * last wins, and that need not be the latest time.
     */
    public void loadForUser(String userId) {
        this.userId = userId;
        Set<String> storedTriggers =
                preferences.getStringSet(getPrefsKey(), new HashSet<>());

        for (String storedtrigger : storedTriggers) {
            TriggerRecord record = new TriggerRecord(storedtrigger);
            if (UiUtils.isNotEmpty(record.serial)) {
                lastTriggerTimes.put(record.serial, record.time);
            }
        }
    }

    /**
     * The venue comes from the action's deep link, primary or fallback; actions without one are
     * ignored. The event is posted for every qualifying action, even when the set did not change.
     */
    private void updateActiveDevices(BeaconAction action) {
        NavigationRequest request = action.getDeepLinkAction();
        if (request != null) {
            Venue venue = request.getVenue();
            if (venue != null) {
                switch (action.getTriggerType()) {
                    case DWELL:
                    case ARRIVAL:
                        activeDevices.add(venue);
                        break;
                    case DEPARTURE:
                        activeDevices.remove(venue);
                        break;
                }
                MainThreadBus.post(new ActiveDevicesChangedEvent());
            }
        }
    }

    /**
     * Serialised as serial, three underscores, then time, so A1 at 5000 becomes A1___5000.
     */
    protected static class TriggerRecord {
        private String serial;
        private long time;

        public TriggerRecord(String line) {
            parse(line);
        }

        /**
         * A line that does not split into exactly two parts leaves serial null and time 0, so
         * loadForUser skips it; a serial containing "___" is lost this way. A bad number keeps the
         * serial with time 0.
         */
        public void parse(String line) {
            if (UiUtils.isNotEmpty(line)) {
                String[] parts = line.split("___");
                if (parts.length == 2) {
                    serial = parts[0];
                    try {
                        time = Long.parseLong(parts[1]);
                    } catch (NumberFormatException e) {
                        LogUtil.logTaggedError("BeaconHelper", "Invalid time " + parts[1]);
                    }

                }
            }
        }

        public String serialize() {
            return serial + "___" + time;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || TriggerRecord.class != o.getClass()) return false;

            TriggerRecord that = (TriggerRecord) o;

            if (time != that.time) return false;
            return serial != null ? serial.equals(that.serial) : that.serial == null;
        }

        @Override
        public int hashCode() {
            int result = serial != null ? serial.hashCode() : 0;
            result = 31 * result + (int) (time ^ (time >>> 32));
            return result;
        }

        public TriggerRecord(String serial, long time) {
            this.serial = serial;
            this.time = time;
        }
    }
}
