/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served on Maven Central): the legend naming each data
 * set's colour.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
