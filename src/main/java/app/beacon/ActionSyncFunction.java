/*
 * Singleton Kotlin one-argument function that casts its argument to TriggerAction and returns the
 * same object, so any other argument type throws ClassCastException.
 */
package app.beacon;

import app.beacon.action.TriggerAction;

public final class ActionSyncFunction implements kotlin.jvm.functions.Function1 {
    public static final ActionSyncFunction INSTANCE = new ActionSyncFunction();

    private ActionSyncFunction() {
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object event) {
        TriggerAction triggerAction = (TriggerAction) event;
        return triggerAction;
    }
}
