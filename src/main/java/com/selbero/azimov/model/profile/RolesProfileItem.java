/*
 * Tile that lists the current user's roles. The given title is replaced by the role names joined
 * with ", ", or by a default semantic title when there are none. The tile shows only when an
 * attendee exists. A tap opens "/roles" when roles exist and otherwise starts the pre-login step
 * with a LoginDialog, skipping the base login checks.
 */
package com.selbero.azimov.model.profile;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.user.RoleNames;
import com.pritelor.core.user.UserAccount2;
import com.pritelor.core.user.UserManager;
import com.selbero.azimov.ColorIds;
import com.selbero.azimov.Controller;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.login.LoginDialog;
import com.selbero.azimov.services.AttendeeApi;

import app.component.shortcut.ProductManager;
import app.config.SemanticStrings;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class RolesProfileItem extends ProfileItem {

        private final List<String> roleNames;

    public RolesProfileItem(String title) {
        super(title);
        // Replaces the theme color set by the base constructor with a fixed color resource.
        color =  Controller.getApplication().getColor(ColorIds.profileColorResId);
        // Roles are read once here, so later role changes show only when a new item is built.
        final UserAccount2 userAccount = ProductManager.getInstance().getComponent(UserManager.class).getState();
        if (userAccount != null) {
            roleNames = userAccount.getRoles()
                    .stream().map(RoleNames::toName).collect(Collectors.toList());
        } else {
            this.roleNames = Collections.emptyList();
        }
        // Roles [Speaker, Staff] give the title "Speaker, Staff"; an empty list gives the default
        // title.
        this.title = buildSubtitle();
    }

    private String buildSubtitle() {
        if (roleNames != null && roleNames.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(roleNames.get(0));
            for (int i = 1; i < roleNames.size(); i++) {
                sb.append(", ");
                sb.append(roleNames.get(i));
            }
            return sb.toString();
        }
        return SemanticStrings.myProfileRolesTileTitle();
    }

    private void openRoles(FragmentActivity activity, View view) {
        // roleNames is never null after construction, since a missing account gives an empty list.
        if (roleNames.size() > 0) {
            ActionDispatcher.post(getRoute());
        } else {
            AttendeeApi.getInstance().onBeforeLogin(activity, new LoginDialog());
        }
    }

    @Override
    public boolean isVisible(Context context) {
        return AttendeeApi.getInstance().hasAttendee();
    }

    @Override
    public int getIconId() {
        // A nonzero id from the base means an icon name was set and wins; otherwise the roles icon
        // is used.
        final int resId = super.getIconId();
        return resId == 0 ? ResourceIds.ic_profile_roles : resId;
    }

    @Override
    public View.OnClickListener getClickListener(FragmentActivity activity) {
        return (v) -> {
            openRoles(activity, v);
        };
    }

    @Override
    public NavigationRequest getRoute() {
        return NavigationRequest.fromPath("/roles");
    }

    @Override
    protected String getBackgroundIconName() {
        return "my_profile_roles_tile_bg_image";
    }

}
