package app.beacon.action

import app.analytics.tracking.EventSink
import app.beacon.BeaconAction
import app.trigger.Trigger

/**
 * Analytics records of the beacon engine (DefaultBeaconController): one per trigger
 * (arrival, departure, dwell) and one per action a trigger fires.
 */
abstract class Action(val trigger: Trigger, override val name: String) : EventSink {
    override val parameters: Map<String, Any?>
        get() = mapOf("device" to trigger.id, "label" to trigger.label, "time" to trigger.triggerTime)
}

class ArrivalAction(trigger: Trigger) : Action(trigger, "beacon_arrival")

class DepartureAction(trigger: Trigger) : Action(trigger, "beacon_departure")

class DwellAction(trigger: Trigger) : Action(trigger, "beacon_dwell")

class TriggerAction(trigger: Trigger, val action: BeaconAction) : Action(trigger, "beacon_action") {
    override val parameters: Map<String, Any?>
        get() = super.parameters + ("action" to action.serial)
}
