/*
 * Shows a ticket's status by letting a ViewBinder build child views for the ticket looked up by
 * id. It refreshes them when a TicketsUpdatedEvent arrives on the main-thread bus. The view is on
 * the bus only while attached to a window, and bind should come first, since onUpdate uses the
 * adapter and id that bind stores.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.ViewBinder;
import com.selbero.azimov.events.Ticket;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.schedule.TicketsUpdatedEvent;
import com.selbero.azimov.services.TicketApi;

import com.squareup.otto.Subscribe;

/**
 * Encapsulates status view of the ticket
 */
public class TicketStatusView extends RelativeLayout {

    /** Encapsulates platform padding. */
    private final int padding = UiUtils.dp(5);

    private ViewBinder adapter;

    private String ticketId;

    public TicketStatusView(Context context) {
        super(context);
        applyLayout();
    }

    /**
     * Apply default layout to the parent container
     */
    private void applyLayout() {
        setGravity(RelativeLayout.CENTER_VERTICAL);
        setPadding(padding, padding, padding, padding);
    }

    private Ticket getTicketStatus() {
        // The ticket is read on each call rather than cached, so updates see the current data.
        return TicketApi.getInstance().getTicket(ticketId);
    }

    /**
     * Bind view with ticket
     */
    public void bind(String ticketId, ViewBinder adapter) {
        this.adapter = adapter;
        this.ticketId = ticketId;

        Ticket status = getTicketStatus();

        // Old children are cleared on every bind, and the view is left empty when no ticket is
        // found.
        removeAllViews();
        if (status != null) {
            this.adapter.createView(status, this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Registering on attach and unregistering on detach pair up, so a detached view receives
        // no updates.
        MainThreadBus.register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        MainThreadBus.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Handle update query via EventBus
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void onUpdate(TicketsUpdatedEvent ticketInfo) {
        Ticket status = getTicketStatus();

        if (status != null) {
            // Updates reuse the views created in bind through bindView. A ticket that was missing
            // at bind time gets no views created here.
            adapter.bindView(status, this);
        }
    }
}
