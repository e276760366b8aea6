/*
 * Renders a web link row from a Ticket. createView inflates the row layout into the parent and
 * binds it. bindView sets the link text and color, and a click on the row posts a
 * NavigationRequest for "/web" carrying the ticket's URL through ActionDispatcher.
 */
package com.selbero.azimov.rows;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.contracts.ViewBinder;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.events.Ticket;

public class WebLinkRowRenderer implements ViewBinder {
    @Override
    public void bindView(final Ticket ticket, View convertView){
        TextView web_link = (TextView)convertView.findViewById(ResourceIds2.webLink);
        web_link.setTextColor(ticket.textColor);
        web_link.setText(ticket.text);
        // The listener captures the ticket passed to this call, so each bind posts that ticket's
        // URL.
        convertView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View widget){
                NavigationRequest outgoing = new NavigationRequest("/web");
                outgoing.setUrl(ticket.url);
                ActionDispatcher.post(outgoing);
            }

        });
    }

    @Override
    public View createView(Ticket ticket, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(Controller.getAppContext());
        // With attachToRoot true, inflate adds the row to parent and returns parent itself, so
        // parent is what gets bound and returned.
        View convertView = inflater.inflate(ResourceIds3.webLinkRow, parent,
                true);
        bindView(ticket, convertView);
        return convertView;
    }
}
