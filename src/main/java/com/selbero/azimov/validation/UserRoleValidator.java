/*
 * Decides whether an access entry is active from the role names of the account held by the
 * UserManager, mapped once in the constructor. The restriction is tried as a JSON array, then a
 * JSON object, then a comma-separated list, each later form used only when the previous parse
 * throws. A null entry or an empty restriction is active.
 */
package com.selbero.azimov.validation;

import android.text.TextUtils;

import com.pritelor.core.user.RoleNames;
import com.pritelor.core.user.UserAccount2;
import com.pritelor.core.user.UserManager;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.contracts.StateResolver;
import com.selbero.azimov.events.AccessEntry;

import app.component.shortcut.ProductManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User role validator
 *
 */
public class UserRoleValidator extends StateResolver {
    /** User roles */
    private final List<String> roles;

    /**
     * Create a new user role validator
     *
     * @deprecated Use constructor with @UserManager parameter
     */
    @Deprecated
    public UserRoleValidator() {
        this(ProductManager.getInstance().getComponent(UserManager.class));
    }

    /**
     * Create a new role validator
     *
     * @param userManager store user manager for the acquiring of roles
     */
    public UserRoleValidator(UserManager userManager) {
        // With no account the role list is empty, so only an empty restriction, an empty array or
        // an empty object is active.
        UserAccount2 user = userManager.getState();
        if (user == null) {
            roles = Collections.emptyList();
        } else {
            roles = user.getRoles()
                .stream()
                .map(RoleNames::getName)
                .collect(Collectors.toList());
        }
    }

    @Override
    protected boolean isActive(AccessEntry entry) {
        boolean active = true;

        if (entry != null) {

            String text = entry.getRestriction();

            if (TextUtils.isEmpty(text)) {
                return true;
            }
            try {
                JSONArray array = new JSONArray(text);
                int len = array.length();
                if (len == 0){
                    return true;
                }

                // Stops with true at the first element matching a held role; if none matches,
                // active ends false. Matching here is exact and case-sensitive, unlike the comma
                // fallback.
                for (int i = 0; i < len; ++i) {
                    String term = array.getString(i);
                    if (roles.contains(term)) {
                        active = true;
                        break;
                    } else {
                        active = false;
                    }
                }

            } catch (JSONException e) {
                LogUtil.logVerbose("UserRoleValidator", e.toString());
                try {
                    // Reached for text such as {"speaker":1}, which fails as an array.
                    JSONObject json = new JSONObject(text);
                    active = matchesObject(json);
                } catch (JSONException ex) {
                    LogUtil.logVerbose("UserRoleValidator", ex.toString());
                    // Plain text such as "Speaker, staff" is split on commas; each trimmed token
                    // matches a role ignoring case, and with no match the entry is inactive.
                    String[] tags = text.split(",");
                    active = false;
                    for (String perm: tags) {
                        for (String s : roles) {
                            if (s.equalsIgnoreCase(perm.trim())) {
                                return true;
                            }
                        }
                    }
                }

            }
        }

        return active;
    }

    /**
     * Does the object fit
     */
    private boolean matchesObject(JSONObject json) {
        // An empty object places no restriction; a key counts only when its value is 1 and the
        // user holds that role.
        if (json.length() == 0) {
            return true;
        }

        for (Iterator<String> it = json.keys(); it.hasNext();) {
            String role = it.next();
            if (json.optInt(role) == 1 && roles.contains(role)) {
                return true;
            }
        }
        return false;
    }
}
