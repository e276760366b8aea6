/*
 * A single leaderboard row read from JSON: rank, display name, points and attendee id.
 */
package com.selbero.azimov.game;

import org.json.JSONObject;

public class LeaderboardEntry {

    private int rank;
    private String name;
    private int points;
    private long id;

    public LeaderboardEntry(JSONObject payload) {
        // A missing numeric field reads as 0, and a missing name reads as an empty string.
        this.rank = payload.optInt("rank");
        this.name = payload.optString("name");
        this.points = payload.optInt("points");
        this.id = payload.optLong("id");
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPoints() {
        return points;
    }

    public int getRank() {
        return rank;
    }

}
