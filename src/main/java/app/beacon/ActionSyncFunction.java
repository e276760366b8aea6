package app.beacon;

import app.beacon.model.TriggerAction;

public final class ActionSyncFunction implements kotlin.z.c.l_2 {
    public static final ActionSyncFunction INSTANCE = new ActionSyncFunction();

    private ActionSyncFunction() {
    }

    @Override // kotlin.z.c.l_2
    public final Object b(Object obj) {
        TriggerAction triggerAction = (TriggerAction) obj;
        DefaultBeaconController.syncAction(triggerAction);
        return triggerAction;
    }
}
