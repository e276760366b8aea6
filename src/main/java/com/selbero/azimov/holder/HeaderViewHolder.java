/*
 * Fills profile_grid_header from AttendeeApi's login state at each bind. A signed-in attendee gets
 * the logged-in title, no subtitle and no tap; anyone else gets the login title and subtitle, and
 * a tap posts a /login NavigationRequest.
 */
package com.selbero.azimov.holder;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.services.AttendeeApi;

import app.config.SemanticStrings;

/**
 * The header of the My Profile grid: the profile title once logged in, else the login prompt
 * (a tap opens the login).
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {

    public static final int LAYOUT = R.layout.profile_grid_header;

    private final FragmentActivity activity;

    public HeaderViewHolder(FragmentActivity activity, View itemView) {
        super(itemView);
        this.activity = activity;
    }

    public void bind() {
        TextView title = itemView.findViewById(R.id.headerTitle);
        TextView subtitle = itemView.findViewById(R.id.headerSubtitle);
        if (AttendeeApi.getInstance().hasAttendee()) {
            title.setText(SemanticStrings.myProfileLoggedInTitle());
            subtitle.setVisibility(View.GONE);
            // The listener is cleared because a holder first bound while logged out would
            // otherwise keep its login tap. The header changes only when bind is called again.
            itemView.setOnClickListener(null);
        } else {
            title.setText(SemanticStrings.myProfileLoginTitle());
            subtitle.setText(SemanticStrings.myProfileLoginSubtitle());
            // Set to VISIBLE again because an earlier bind of this holder may have hidden it.
            subtitle.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(v -> ActionDispatcher.post(new NavigationRequest("/login")));
        }
    }
}
