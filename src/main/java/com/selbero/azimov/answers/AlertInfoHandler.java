package com.selbero.azimov.answers;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.selbero.azimov.AttrIds;
import com.selbero.azimov.Controller;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.ViewIds;
import com.selbero.azimov.contracts.LifecycleObserver;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.navigation.replace.NavigationHolder;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.MessageBuilder;
import com.selbero.azimov.agenda.MessageDuration;

import com.squareup.otto.Subscribe;

/**
 * Shows a NavigationHolder's request as a snackbar on the host activity. onResume calls
 * registerEvents and onPause unregisters on the same bus, so the two must stay paired.
 */
public class AlertInfoHandler implements LifecycleObserver {

    private final Activity activity;

    public AlertInfoHandler(Activity host) {
        this.activity = host;
    }

    /**
     * Creates a click listener which dispatches the navigation request.
     *
     * @param request the resolved resource
     * @return click handler
     */
    private View.OnClickListener createClickListener(NavigationRequest request) {
        // With no destination the action gets a null listener.
        if (request == null) {
            return null;
        }

        return view -> ActionDispatcher.post(request);
    }

    @Override
    public void onPause() {
        MainThreadBus.unregister(this);
    }

    @Override
    public void onResume() {
        registerEvents();
    }

    private void registerEvents() {
        MainThreadBus.register(this);
    }

    @Subscribe
    public void onAlertInfo(NavigationHolder holder) {
        // The holder's request must not be null. The snackbar is anchored to snackbar_anchor in
        // the host activity and is indefinite, so it stays until dismissed.
        NavigationRequest request = holder.getNavigation();
        Activity context = activity;

        // the alert info
        MessageBuilder builder = MessageBuilder.forView(context.findViewById(ViewIds.snackbar_anchor));

        // max length
        builder.setDuration(MessageDuration.SnackbarDuration.INDEFINITE);

        // message
        builder.setMessage(request.getMessage());

        // color
        ThemeUtils.ColorBuilder colorBuilder = ThemeUtils.ColorBuilder.with(Controller.getAppContext());
        // The tint is applied only when alert_tint resolves; otherwise the builder's default
        // stays.
        colorBuilder.setAttribute(AttrIds.alert_tint);
        Integer tint = colorBuilder.build();
        if (tint != null) {
            builder.setTint(tint);
        }

        // destination
        NavigationRequest destination = request.getDestination();
        request.getTitle();
        request.getDescription();
        View.OnClickListener l = createClickListener(destination);

        // A non-empty action title overrides the default alert_action text; both use the same
        // listener.
        if (!TextUtils.isEmpty(request.getActionTitle())) {
            // custom title if provided
            builder.setActionText(request.getActionTitle(), l);
        } else {
            builder.setActionRes(StringIds.alert_action, l);
        }

        // url
        final String url = request.getUrl();
        // With a url, tapping the message itself navigates to it, apart from the action button.
        if (!TextUtils.isEmpty(url)) {
            builder.setOnMessageClick(v -> ActionDispatcher.post(new NavigationRequest(url)));
        }

        // GO!
        builder.show();
    }
}
