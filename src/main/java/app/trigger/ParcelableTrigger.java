/*
 * Holds an immutable trigger that a beacon action can be tested against and that can travel
 * through a Parcel. matches requires a non-null type equal to the action's trigger type and an
 * action that is active now. For DWELL triggers, endTime must also reach the action's minimum
 * dwell time, and the action must accept the strength level. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package app.trigger;

import android.os.Parcel;
import android.os.Parcelable;

import app.beacon.BeaconAction;
import app.beacon.Prioritized;
import app.beacon.TriggerType;

public class ParcelableTrigger implements Trigger {

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<ParcelableTrigger>() {

        @Override
        public ParcelableTrigger createFromParcel(final Parcel source) {
            return new ParcelableTrigger(source);
        }

        @Override
        public ParcelableTrigger[] newArray(final int size) {
            return new ParcelableTrigger[size];
        }
    };

    private final String id;
    private final TriggerType type;
    private final Prioritized strength;
    private final long triggerTime;
    private final long endTime;
    private final String label;

    public ParcelableTrigger(final String id, final TriggerType type, final Prioritized strength, final long triggerTime, final long endTime,
            final String label) {
        this.id = id;
        this.type = type;
        this.strength = strength;
        this.triggerTime = triggerTime;
        this.endTime = endTime;
        this.label = label;
    }

    /**
     * A missing strength counts as level 0 when the action's RSSI is checked.
     */
    private int strengthLevel() {
        return (strength == null) ? 0 : strength.getPriority();
    }

    @Override
    public TriggerType getType() {
        return type;
    }

    @Override
    public boolean matches(final BeaconAction beaconAction) {
        // Only DWELL adds the dwell and RSSI checks. Example: a DWELL trigger with endTime 5000
        // fails against an action whose minimum dwell time is 6000, even when type and activity
        // match.
        return (type != null) &&
                type.equals(beaconAction.getTriggerType()) &&
                beaconAction.isActiveNow() &&
                (!TriggerType.DWELL.equals(type) || (endTime >= beaconAction.getMinDwellTimeMillis() && beaconAction.matchesRssi(strengthLevel())));
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public long getTriggerTime() {
        return triggerTime;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Prioritized getStrength() {
        return strength;
    }

    @Override
    public String toString() {
        return "id: " + id + " type: " + type + " trigger_time: " + triggerTime + " strength: " + strength;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(id);
        // A non-null type is required here; its name is read back with TriggerType.valueOf.
        dest.writeString(type.name());
        dest.writeParcelable(strength, flags);
        dest.writeLong(triggerTime);
        dest.writeLong(endTime);
        dest.writeString(label);
    }

    public ParcelableTrigger(final Parcel source) {
        this.id = source.readString();
        this.type = TriggerType.valueOf(source.readString());
        // Uses the class loader of Prioritized so the parcelled strength can be rebuilt.
        this.strength = source.readParcelable(Prioritized.class.getClassLoader());
        this.triggerTime = source.readLong();
        this.endTime = source.readLong();
        this.label = source.readString();
    }
}
