package app.beacon;

import android.location.Location;
import android.net.Uri;

import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.ParseUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.userdata.FootfallRecord;
import com.selbero.azimov.schedule.EventWrapper;
import com.selbero.azimov.schedule.ItemWrapper;

import app.analytics.AnalyticsTrackUseCase;
import app.beacon.action.Action;
import app.beacon.action.ArrivalAction;
import app.beacon.action.DepartureAction;
import app.beacon.action.DwellAction;
import app.beacon.action.TriggerAction;
import app.trigger.Trigger;
import app.push.favtags.PushTagService;

/**
 * The beacon controller handles the logic when a {@link Trigger} event is received
 * by the application. It will find the list of matching {@link BeaconAction} items and
 * delegate them to listeners.
 */
public class DefaultBeaconController implements BeaconEventListener {

    /**
     * All controller logging goes through this one verbose tag.
     */
    private static void log(String l) {
        LogUtil.logVerbose("DefaultBeaconController", l);
    }

    private BeaconRepository dataSource;
    private BeaconTriggerTracker triggerStore;

    private final BeaconNotifier listener;
    private final PushTagService tagManager;
    private final AnalyticsTrackUseCase eventDispatcher;

    /**
     * The notifier and tag service may be null; both are checked before use. The repository,
     * tracker and analytics use case are dereferenced without checks.
     */
    public DefaultBeaconController(BeaconRepository source, BeaconTriggerTracker triggerStore, BeaconNotifier listener, PushTagService tagService, AnalyticsTrackUseCase track ) {
        this.dataSource = source;
        this.triggerStore = triggerStore;

        this.listener = listener;
        this.tagManager = tagService;
        this.eventDispatcher = track;
    }

    /**
     * An arrival adds the trigger label as a push tag and a departure removes it. Dwell leaves
     * tags unchanged. Nothing happens when the label is empty or there is no tag service.
     */
    private void handleTags(Trigger t) {
        String tag = t.getLabel();
        if (UiUtils.isNotEmpty(tag) && tagManager != null) {

            log("GeoFence Tag: " + tag);

            switch (t.getType()) {
                case ARRIVAL:
                    tagManager.addTags(java.util.Collections.singleton(tag));
                    break;

                case DEPARTURE:
                    tagManager.removeTag(tag);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Records one matched action, synced with ActionSyncFunction, apart from the per-trigger
     * record made by dispatchAction.
     */
    private void dispatchTrigger(Trigger t, BeaconAction a) {
        eventDispatcher.track(
                new TriggerAction(t, a),
                ActionSyncFunction.INSTANCE
        );
    }

    /**
     * One record per trigger, synced with DeviceSyncFunction, made even when no device or action
     * matches.
     */
    private void dispatchAction(Trigger t) {
        Action a = null;
        switch (t.getType()) {
            case ARRIVAL:
                a = new ArrivalAction(t);
                break;
            case DEPARTURE:
                a = new DepartureAction(t);
                break;

            case DWELL:
                a = new DwellAction(t);
                break;

            default:
                break;
        }

        eventDispatcher.track(
                a,
                DeviceSyncFunction.INSTANCE
        );
    }

    /**
     * Only dwell actions with footfall tracking are saved. The deep link must yield both a
     * location and an item id; -1 marks a missing or unparseable id and skips the record.
     */
    private void trackFootfall(Trigger t, BeaconAction a) {
        if (TriggerType.DWELL.equals(a.getTriggerType()) && a.isTrackingFootFall()) {
            NavigationRequest request = new NavigationRequest(Uri.parse(a.getDeepLinkUrl()));
            Location location = request.getLocation();
            int itemId = ParseUtils.parseInt(request.getItemId(), -1);
            if (location != null && itemId != -1) {
                Prioritized priority = t.getStrength();
                // A trigger with no strength is stored as Integer.MIN_VALUE, below any real
                // priority value.
                int strength = priority == null ? Integer.MIN_VALUE : priority.getPriority();
                FootfallRecord payload = new FootfallRecord(
                        location.getLatitude(),
                        location.getLongitude(),
                        itemId,
                        strength,
                        t.getId(),
                        t.getTriggerTime()
                );

                payload.save();
                LogUtil.logVerbose("DefaultBeaconController", " footfall tracking " + payload);
            }
        }
    }

    /**
     * Handles a trigger event.
     */
    @Override
    public void onBeaconEvent(Trigger t) {

        // Null triggers are dropped before anything is posted, tagged or tracked.
        if (t == null) {
            return;
        }

        // send message to the main bus
        MainThreadBus.post(new ItemWrapper(t));

        // log the trigger message
        log(t.toString());

        // handle the trigger as a notification tag
        handleTags(t);

        // enqueue a sync action for the trigger
        dispatchAction(t);

        // fetch the device
        BeaconDevice device = dataSource.getDeviceDao().findByIdentifier(t.getId());
        // An unknown device still gets the bus post, tags and trigger record above, but runs no
        // actions. trackDevice and footfall run for every linked action, matched or not.
        if (device != null) {
            // the device exists
            for (BeaconAction a : device.getLinkedActions()) {

                // track the trigger time for the device
                triggerStore.trackDevice(a);

                // if the dwell time requested add to database
                trackFootfall(t, a);

                // if the action is valid
                // and the trigger store allows for the trigger
                if (t.matches(a) && triggerStore.isRetriggerAllowed(a)) {
                    // isRetriggerAllowed is read before recordTrigger, so the stored trigger time
                    // moves only when the action fires.
                    dispatchTrigger(t, a);

                    // send message to the main bus
                    MainThreadBus.post(new EventWrapper(a));

                    // track the trigger time for the action
                    triggerStore.recordTrigger(a);

                    // log the triggered action
                    log(String.format("Triggering action %s", a));

                    // hand the action to the notifier
                    if (listener != null) {
                        // Without a notifier the action is still tracked and posted, just not
                        // handed on.
                        listener.enqueue(a, t.getId());
                    }
                }
            }
        }
    }
}
