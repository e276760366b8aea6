/*
 * Batches beacon actions into notifications. enqueue adds a pending entry and schedules a flush
 * after the configured multi-message delay. A flush drains everything pending: a single entry is
 * delivered with its own message and deep link, while several entries run their tag-type deep
 * links and then produce one combined alert from fallback text. Delivery either posts an alert
 * request through the ActionDispatcher on the beacon channel, or, when there is no message,
 * dispatches the deep link only for the two tag-type paths. The tracker supplies the active-device
 * count inserted into combined messages.
 */
package app.beacon;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.NotificationUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.services.AppExecutors;

import app.config.SemanticStrings;
import app.config.SettingsKt;

import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Creates and sends actions for Beacons
 */

public class BeaconNotifier {

    private final BeaconTriggerTracker tracker;
    private final ActionDispatcher actionPerformer;
    private final Scheduler scheduler;
    /**
     * Vector synchronizes each call, since enqueue and the scheduled flush may run on different
     * threads.
     */
    private final Collection<PendingNotification> pending = new Vector<>();

    /**
     * Creates the notification channel on every construction, on API 26 and above.
     */
    BeaconNotifier(BeaconTriggerTracker tracker, Scheduler scheduler, ActionDispatcher actionPerformer) {
        this.scheduler = scheduler;
        this.tracker = tracker;
        this.actionPerformer = actionPerformer;
        createNotificationChannel();
    }

    /**
     * The default wiring uses the scheduler from AppExecutors.getSerial() and a new
     * ActionDispatcher.
     */
    public BeaconNotifier(BeaconTriggerTracker triggerTracker) {
        this(triggerTracker,
                AppExecutors.getSerial().asScheduler(),
                new ActionDispatcher());
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = Controller.getAppContext();

            NotificationUtil.createNotificationChannel(context,
                    "com.pritelor.notifications.beacons",
                    context.getString(StringIds2.beacon_channel_name),
                    context.getString(StringIds2.beacon_channel_description),
                    NotificationManager.IMPORTANCE_DEFAULT);
        }
    }

    /**
     * Picks the first entry whose fallback message is non-empty, overwriting each checked entry's
     * message with its fallback text; entry 0 is checked twice. If none has one, nothing is sent.
     * For example, fallbacks "", "" and "Hi {:beacon_active_count:}" with 2 active devices send
     * "Hi 2" from the third entry.
     */
    private void buildCombinedAlert(List<PendingNotification> notifications) {
        // Take the first available message
        PendingNotification notification = notifications.get(0);
        notification.message = notification.action.getFallbackMessage();
        int check = 0;
        while (TextUtils.isEmpty(notification.message) && check < notifications.size()) {
            notification = notifications.get(check);
            notification.message = notification.action.getFallbackMessage();
            check++;
        }

        // The deep link is replaced only when a fallback URL exists; otherwise the entry keeps the
        // link resolved in its constructor.
        String deepLink = notification.action.getFallbackDeepLinkUrl();
        if (UiUtils.isNotEmpty(deepLink)) {
            notification.deepLink = new NavigationRequest(Uri.parse(deepLink));
        }

        if (UiUtils.isNotEmpty(notification.message)) {
            notification.message = notification.message
                    .replace("{:beacon_active_count:}",
                            String.valueOf(tracker.getActiveDeviceCount()));
            deliverNotification(notification);
        }
    }

    private Runnable getFlushTask() {
        return () -> flush();
    }

    /**
     * With no message, only a tag-type deep link is acted on and nothing is shown. Otherwise the
     * message is passed through the linked data object's fillTemplate when there is one, then sent
     * as an alert.
     */
    private void deliverNotification(PendingNotification notification) {
        BeaconAction beaconAction = notification.action;
        if (TextUtils.isEmpty(notification.message)) {
            handleTagAction(beaconAction.getDeepLinkAction());
        } else {
            if (notification.point != null) {
                notification.message = notification.point.fillTemplate(Controller.getAppContext(),
                        notification.message, null, false);
            }
            sendAlert(notification);
        }
    }

    /**
     * Only the two listed tag-type paths are dispatched; a null request, a null path or any other
     * path is ignored.
     */
    private void handleTagAction(NavigationRequest action) {
        if (action != null) {
            String actionPath = action.getPath();
            if (actionPath != null) {
                switch (actionPath) {
                    case "/tag_urban_airship":
                    case "/favorite":
                        performAction(action);
                        break;
                }
            }
        }
    }

    /**
     * Removes exactly the copied entries, so anything enqueued after the copy stays for a later
     * scheduled flush.
     */
    private void flush() {
        List<PendingNotification> pendingNotifications = new ArrayList<>(pending);
        pending.removeAll(pendingNotifications);

        // With several entries, the individual primary messages are never sent; tag links run
        // first, then a single combined alert is built.
        if (pendingNotifications.size() > 1) {
            performTagActions(pendingNotifications);
            buildCombinedAlert(pendingNotifications);
        } else if (pendingNotifications.size() == 1) {
            deliverNotification(pendingNotifications.get(0));
        }
    }

    private void performAction(NavigationRequest request) {
        actionPerformer.dispatch(request, false);
    }

    /**
     * The alert id is the action's unique serial, so actions linking different events get distinct
     * ids. A missing deep link is passed as null.
     */
    private void sendAlert(PendingNotification pendingNotification) {
        NavigationRequest alert = new NavigationRequest("/alert");

        NavigationRequest deepLink = pendingNotification.deepLink;

        alert.setAlertId(pendingNotification.serial);
        alert.setDeepLink(deepLink == null ? null : deepLink.toString());
        alert.setMessage(pendingNotification.message);
        alert.setTitle(SemanticStrings.beaconNotificationTitle());
        alert.setBackgroundEnabled(pendingNotification.action.isBackgroundModeEnabled());
        alert.setChannelId("com.pritelor.notifications.beacons");
        alert.setSource(pendingNotification.source);
        performAction(alert);
    }

    /**
     * Dispatches each entry's stored deep link when its path is one of the two tag-type paths,
     * whatever the entry's message; other entries are skipped.
     */
    private void performTagActions(List<PendingNotification> pending) {
        for (PendingNotification pendingNotification : pending) {
            NavigationRequest action = pendingNotification.deepLink;

            if (action != null) {
                String actionPath = action.getPath();
                if (actionPath != null) {
                    switch (actionPath) {
                        case "/tag_urban_airship":
                        case "/favorite":
                            performAction(action);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Each call schedules its own delayed flush, and the first flush to run takes every entry
     * queued so far. With a 5-second delay, actions at 0 s and 2 s are both sent at 5 s, and the
     * flush at 7 s finds nothing.
     */
    void enqueue(BeaconAction action, String source) {
        pending.add(new PendingNotification(action, source));
        scheduler.scheduleDirect(getFlushTask(), SettingsKt.getMultiMessageDelaySeconds(), TimeUnit.SECONDS);
    }

    /**
     * Captures one action at enqueue time; message and deepLink stay mutable because building a
     * combined alert overwrites them.
     */
    private static class PendingNotification {
        final String serial;
        final DataObject point;
        final BeaconAction action;
        final String source;
        String message;
        private NavigationRequest deepLink;

        PendingNotification(BeaconAction beaconAction, String source) {
            this.serial = beaconAction.getUniqueSerial();
            this.action = beaconAction;
            this.source = source;

            this.message = beaconAction.getMessage();
            this.deepLink = beaconAction.getDeepLinkAction();
            if (this.deepLink != null) {
                // The data object of the resolved deep link, later used to fill the message
                // template.
                this.point = this.deepLink.getDataObject();
            } else {
                this.point = null;
            }
        }
    }

}
