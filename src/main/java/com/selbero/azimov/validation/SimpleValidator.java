/*
 * Decides whether an access entry is active by matching its restriction text against permission
 * roles read from SyncPrefs when the validator is built. An empty restriction is active. Otherwise
 * the text is parsed as JSON: an object or array is matched by role, and anything else falls back
 * to a comma-separated role list.
 */
package com.selbero.azimov.validation;

import android.text.TextUtils;

import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.contracts.StateResolver;
import com.selbero.azimov.events.AccessEntry;
import com.selbero.azimov.services.SyncPrefs;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Simple access entry state resolver
 *
 */
public class SimpleValidator extends StateResolver {
    /** User roles */
    private final Set<String> roles;

    /**
     * Create a new simple validator instance
     */
    public SimpleValidator() {
        // The roles go into a new set once here, so later permission changes need a new validator.
        this.roles = new HashSet<>(SyncPrefs.getPermissions());
    }

    @Override
    protected boolean isActive(AccessEntry entry) {
        String text = entry.getRestriction();

        if (TextUtils.isEmpty(text)) {
            return true;
        }

        try {
            // A JSON string, a number or a parse failure reaches the comma check below; "admin,
            // Staff" is active for role "staff", since tokens are trimmed and compared ignoring
            // case.
            Object value = new JSONTokener(text).nextValue();
            if (value instanceof JSONObject) {
                return matchesObject((JSONObject)value);
            }
            if (value instanceof JSONArray) {
                return matchesArray((JSONArray)value);
            }
        } catch (JSONException e) {
            LogUtil.logVerbose("SimpleValidator", e.toString());
        }

        // Fall back to a comma separated list of roles
        String[] tags = text.split(",");
        for (String perm: tags) {
            for (String s : roles) {
                if (s.equalsIgnoreCase(perm.trim())) {
                    return true;
                }
            }
        }
        return roles.contains(text);
    }

    /**
     * Does the object fit
     */
    private boolean matchesObject(JSONObject json) {
        // An empty object places no restriction. A key counts only when its value is 1 and the
        // user holds that exact role, so {"admin":1,"guest":0} is inactive for a guest-only user.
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

    /**
     * Does the array match
     * @throws JSONException
     */
    private boolean matchesArray(JSONArray array) throws JSONException {
        // An empty array places no restriction; otherwise an element equal to a held role,
        // compared case-sensitively, activates the entry.
        int len = array.length();
        if (len == 0) {
            return true;
        }

        for (int i = 0; i < len; ++i) {
            String term = array.getString(i);
            if (roles.contains(term)) {
                return true;
            }
        }
        return false;
    }
}
