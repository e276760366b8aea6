/*
 * Mutable display data for a status item: label, badge count, icon and selected icon, each null
 * until set.
 */
package com.selbero.azimov.services;

import android.graphics.drawable.Drawable;

public class StatusDisplay {

  public String label = null;
  public Integer badgeCount = null;
  public Drawable icon = null;
  public Drawable selectedIcon = null;

  public StatusDisplay() {
    RegistrationState state = RegistrationState.NONE;
  }
}
