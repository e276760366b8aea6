/*
 * Renders a ticket as an image view that loads the ticket's picture and hides itself when loading
 * fails.
 */
package com.selbero.azimov.rows;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.contracts.ViewBinder;
import com.selbero.azimov.events.Ticket;

/**
 * Shows a ticket as its picture (the detail form of a ticket status; rows use WebLinkRowRenderer).
 */
public class EventImage implements ViewBinder {

    @Override
    public View createView(Ticket ticket, ViewGroup parent) {
        ImageView image = new ImageView(parent.getContext());
        image.setAdjustViewBounds(true);
        // createView attaches the new image to parent itself as well as returning it.
        parent.addView(image);
        bindView(ticket, image);
        return image;
    }

    @Override
    public void bindView(Ticket ticket, View view) {
        // Accepts either the ImageView from createView or a container whose first child is that
        // image; any other view shape fails the cast.
        ImageView image = view instanceof ImageView ? (ImageView) view
                : (ImageView) ((ViewGroup) view).getChildAt(0);
        ImageUtil.ImageLoader.forView(image, ticket.picture).setHideOnFailure(true).load();
    }
}
