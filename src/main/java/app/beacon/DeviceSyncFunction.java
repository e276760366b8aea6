/*
 * Singleton Kotlin one-argument function that casts its argument to EventSink and returns it
 * unchanged; any other argument type throws ClassCastException.
 */
package app.beacon;

import app.analytics.tracking.EventSink;

public final class DeviceSyncFunction implements kotlin.jvm.functions.Function1 {
    public static final DeviceSyncFunction INSTANCE = new DeviceSyncFunction();

    private DeviceSyncFunction() {
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object event) {
        EventSink eventSink = (EventSink) event;
        return eventSink;
    }
}
