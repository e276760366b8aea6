package app.trigger;

import android.os.Parcelable;

import app.beacon.BeaconAction;
import app.beacon.Prioritized;
import app.beacon.TriggerType;

/**
 * A beacon trigger that can travel between Android components as a Parcelable.
 */
public interface Trigger extends Parcelable {

    public TriggerType getType();

    public String getLabel();

    /**
     * @param beaconAction - the current action of a beacon
     * @return true if the action matches the trigger (criteria)
     */
    public boolean matches(BeaconAction beaconAction);

    public long getTriggerTime();

    public long getEndTime();

    public Prioritized getStrength();

    public String getId();

}
