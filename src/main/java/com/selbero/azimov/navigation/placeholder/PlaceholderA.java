/*
 * Empty public class with no fields, constructors or methods of its own.
 */
package com.selbero.azimov.navigation.placeholder;

public class PlaceholderA {
}
