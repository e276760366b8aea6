package com.selbero.azimov.services;

import android.content.Context;

import com.pritelor.core.user.RoleNames;
import com.pritelor.core.user.UserAccount2;
import com.pritelor.core.user.UserManager;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;

import app.component.shortcut.ProductManager;
import app.config.SettingsKt;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Matches restriction values against the user's role names or synced permissions.
 */
public class RestrictionChecker {

  public enum RestrictionState {
    HIDDEN, DISABLED, NORMAL
  }

  public enum RestrictionKey {
    attendee_list,
    attendee_messaging_instant,
    attendee_messaging_email,
    attendee_stream,
    attendee_polls,
    custom_p1, custom_p2, custom_p3, custom_p4,
    custom_p5, custom_p6, custom_p7, custom_p8,
    media_video, action_connections
  }

  public static class RestrictionBuilder {
    JSONObject json = new JSONObject();

    public static RestrictionBuilder of(RestrictionKey key) {
      RestrictionBuilder builder = new RestrictionBuilder();
      builder.addRestriction(key);
      return builder;
    }

    /**
     * Underscores become dots, e.g. custom_p1 gives custom.p1.
     */
    public RestrictionBuilder addRestriction(RestrictionKey key) {
      String perm = key.toString().replaceAll("_", ".");
      addEntry(perm);
      return this;
    }

    public RestrictionBuilder addEntry(String key) {
      try {
        // Stored as the string "1". matchesJson reads it with optInt, which still yields 1.
        json.put(key, "1");
      } catch (JSONException e) {
        LogUtil.logVerboseWithError("Restriction", "add", e);
      }
      return this;
    }

    public JSONObject toJson() {
      return json;
    }

  }

  private static RestrictionChecker instance;

  protected RestrictionChecker() {
  }

  public static RestrictionChecker getInstance() {
    if (instance == null) {
      instance = new RestrictionChecker();
    }

    return instance;
  }

  /**
   * Role names are used when role restrictions are enabled, otherwise the synced permissions. No
   * user means an empty list, so only an empty value matches.
   */
  private List<String> getUserRestrictions() {
    if (SettingsKt.isAccessRestrictionUserRolesEnabled()) {
      UserManager userManager = ProductManager.getInstance().getComponent(UserManager.class);
      UserAccount2 user = userManager.getState();
      List<String> restrictions = new LinkedList<>();
      if (user != null) {
        for (RoleNames role : user.getRoles()) {
          restrictions.add(role.getName());
        }
      }
      return restrictions;
    }
    return SyncPrefs.getPermissions();
  }

  /**
   * An empty value matches. Text that is not JSON must equal one entry exactly.
   */
  private boolean matchesValue(final List<String> userRestrictions, final String restrictionJson) {
    boolean matches = true;
    if (UiUtils.isNotEmpty(restrictionJson)) {
      // Attempt json first
      try {
        JSONObject restriction = new JSONObject(restrictionJson);
        matches = matchesJson(userRestrictions, restriction);
      } catch (JSONException e) {
        matches = userRestrictions.contains(restrictionJson);
      }
    }
    return matches;
  }


  /**
   * True if any key whose value is 1 is in the list. False for null or when none match.
   */
  private boolean matchesJson(final List<String> userRestrictions, JSONObject restriction) {
    if (restriction != null) {
      Iterator<String> iter = restriction.keys();
      while (iter.hasNext()) {
        String restrictionKey = iter.next();
        if (restriction.optInt(restrictionKey) == 1) {
          if (userRestrictions.contains(restrictionKey)) {
            return true;
          }
        }
      }
      return false;
    }
    return false;
  }

  /**
   * Always checks synced permissions, even when role restrictions are enabled.
   */
  public boolean isRestrictedFor(RestrictionKey key) {
    return matchesJson(SyncPrefs.getPermissions(), RestrictionBuilder.of(key).toJson());
  }

  /**
   * Check whether a restriction matches the current user's permissions
   *
   * @param restrictionJson A JSON object; it matches if one of its keys with the value 1 is among
   *                        the current user's permissions.
   *                        Otherwise a single permission that is matched exactly.
   *                        An empty value always matches.
   */
  public boolean isRestricted(Context context, String restrictionJson) {
    return matchesValue(getUserRestrictions(), restrictionJson);
  }

  /**
   * Check the current state of a permission, ie custom_p1
   *
   * @param key             The restriction checked against the current user's permissions
   * @param permissionValue The value of the permission, used when the restriction does not match:
   *                        "visible"/"hidden" means the button should be hidden
   *                        "enabled" means it should be disabled from use
   */
  public RestrictionState getState(Context context, String key, String permissionValue) {
    // HIDDEN or DISABLED only when the key does not match the user. Missing values and any other
    // value give NORMAL.
    if (UiUtils.isNotEmpty(key) && UiUtils.isNotEmpty(permissionValue) && !isRestricted(context, key)) {
      if (permissionValue.equals("enabled")) {
        return RestrictionState.DISABLED;
      } else if (permissionValue.equals("visible") || permissionValue.equals("hidden")) {
        return RestrictionState.HIDDEN;
      }
    }
    return RestrictionState.NORMAL;
  }
}
