/*
 * Keeps an in-memory map of ticket id to Ticket, filled from the tickets availability endpoint.
 * fetchSchedule requests the data at most once per refresh window and parses the "schedule" array
 * in the request callback. It then swaps in the new map and posts TicketsUpdatedEvent on the UI
 * thread, and getTicket reads from that map.
 */
package com.selbero.azimov.services;

import android.graphics.Color;

import com.selbero.azimov.Controller;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.events.Ticket;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.schedule.TicketsUpdatedEvent;

import app.config.ApiUrls;
import app.config.SettingsKt;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketApi {

    private static TicketApi instance;
    private HashMap<String, Ticket> tickets = new HashMap<>();
    private String scheduleUrl = ApiUrls.getTicketsAvailabilityUrl();
    /**
     * A value of -1 means never fetched, so the first shouldRefresh call passes for any interval
     * shorter than the current epoch time.
     */
    private long lastFetchTime = -1;
    /**
     * Minimum seconds between fetches, read once from settings when the instance is built.
     */
    private long refreshIntervalSec;

    public TicketApi() {
        refreshIntervalSec = SettingsKt.getTicketSyncWindow();
    }

    private boolean shouldRefresh() {
        long now = System.currentTimeMillis();
        // The timestamp is updated when a fetch starts, not when it succeeds, so a failed request
        // also blocks retries. For example, with a 300 s window the limit is 300000 ms, and a call
        // 200000 ms after the last start returns false.
        if (now - lastFetchTime > refreshIntervalSec * 1000L) {
            lastFetchTime = now;
            return true;
        }

        return false;
    }

    public static TicketApi getInstance() {
        if (instance == null) {
            instance = new TicketApi();
        }
        return instance;
    }

    public Ticket getTicket(String ticketId) {
        // Returns null for unknown ids and until the first fetched map has been applied.
        return tickets.get(ticketId);
    }

    public void fetchSchedule() {
        // Without an endpoint URL no request is made and the current map stays as it is.
        if (scheduleUrl == null) {
            return;
        }

        if (shouldRefresh()) {

            ApiRequest requestBuilder = ApiRequest.create(Controller.getAppContext(), scheduleUrl);
            requestBuilder.asGet();

            requestBuilder.setObjectCallback(new ApiRequest.ObjectCallback() {
                @Override
                public void onResult(boolean status, ApiRequest request, JSONObject data) {
                    if (status && data != null) {
                        JSONArray jsonTickets = data.optJSONArray("schedule");

                        final HashMap<String, Ticket> parsed = new HashMap<>();

                        // A reply without a schedule array leaves the current map untouched, while
                        // an array whose items all fail yields an empty map.
                        if (jsonTickets != null) {
                            for (int i = 0; i < jsonTickets.length(); i++) {
                                try {
                                    JSONObject item = jsonTickets.getJSONObject(i);
                                    String id = item.getString("id");
                                    String picture = item.getString("detail_picture_url");
                                    String title = item.getString("title");
                                    String colorStr = item.getString("color");
                                    String url = item.getString("url");
                                    int color = Color.parseColor(colorStr);
                                    Ticket ticket = new Ticket(picture, title, color, url);
                                    parsed.put(id, ticket);
                                } catch (JSONException | IllegalArgumentException | StringIndexOutOfBoundsException e) {
                                    LogUtil.logVerbose("TicketApi", e.getMessage());
                                }
                            }

                            UiUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The whole map is replaced on the UI thread, then listeners
                                    // are told the tickets changed.
                                    tickets = parsed;
                                    MainThreadBus.post(new TicketsUpdatedEvent());

                                }
                            });
                        }

                    }
                }
            });
            requestBuilder.submit();
        }
    }

}
