/*
 * Lists the profile screen's tiles in a fixed order: the roles tile always comes first, and the
 * settings tile follows only when the profile settings option is enabled.
 */
package com.selbero.azimov.rows;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.contracts.ListItem;
import com.selbero.azimov.model.profile.RolesProfileItem;
import com.selbero.azimov.model.profile.SettingsProfileItem;

import app.config.SemanticStrings;
import app.config.SettingsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * The default profile tiles: the user's roles, and the settings when configured to show.
 */
public class RowItemImpl implements RowItem {

    @Override
    public List<ListItem> getItems() {
        List<ListItem> items = new ArrayList<>();
        // The roles title comes from the configured semantic strings, while the settings title
        // comes from an app string resource.
        items.add(new RolesProfileItem(SemanticStrings.myProfileRolesTileTitle()));
        if (SettingsKt.isMyProfileSettingsShown()) {
            items.add(new SettingsProfileItem(Controller.getAppContext().getString(R.string.settings)));
        }
        return items;
    }
}
