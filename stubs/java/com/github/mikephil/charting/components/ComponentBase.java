/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served on Maven Central): a part of a chart that can
 * be switched off.
 */
package com.github.mikephil.charting.components;

public class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }
}
