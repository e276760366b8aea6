package com.selbero.azimov.voting;

import app.config.SettingsKt;

/**
 * The voting settings: whether voting is on, and the details display type that marks the index
 * items votes are cast on (FavoriteSyncApi syncs only their favorites while voting is on).
 */
public class VotingConfig {

    public boolean isEnabled() {
        return SettingsKt.isVotingEnabled();
    }

    public String getOwnerId() {
        return SettingsKt.getVotingDetailDisplayType();
    }
}
