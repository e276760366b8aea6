package app.beacon;

import app.core.events.EventSink;

public final class DeviceSyncFunction implements kotlin.z.c.l_2 {
    public static final DeviceSyncFunction INSTANCE = new DeviceSyncFunction();

    private DeviceSyncFunction() {
    }

    @Override // kotlin.z.c.l_2
    public final Object b(Object obj) {
        EventSink eventSink = (EventSink) obj;
        DefaultBeaconController.syncEvent(eventSink);
        return eventSink;
    }
}
