/*
 * Declares an empty class with no fields or methods.
 */
package com.selbero.azimov.fragments;

public class PlaceholderFragment {
}
