/*
 * The three trigger event kinds, used to pick tag and tracking handling.
 */
package app.beacon;

public enum TriggerType {
    ARRIVAL,
    DWELL,
    DEPARTURE;
};
