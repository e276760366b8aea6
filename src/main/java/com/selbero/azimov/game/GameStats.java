/*
 * Holds the player's rank, the number of players and the player's score, read from a JSON object.
 */
package com.selbero.azimov.game;

import org.json.JSONObject;

public class GameStats {

    private Integer rank;
    private Integer players;
    private Integer score;

    public Integer getScore() {
        return score;
    }

    public Integer getRank() {
        return rank;
    }

    public Integer getPlayers() {
        return players;
    }

    public GameStats() {}

    public GameStats(JSONObject payload) {
        // A missing key gives null rather than 0, so callers can tell "absent" from zero.
        this.rank = payload.has("rank") ? payload.optInt("rank") : null;
        this.players = payload.has("players") ? payload.optInt("players") : null;
        this.score = payload.has("score") ? payload.optInt("score") : null;
    }

}
