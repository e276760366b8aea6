package com.selbero.azimov.types;

/**
 * The layout of a detail header (style option "type"): image beside the title, title only, wide
 * image, extra-wide image or centred.
 */
public enum HeaderType {
    DEFAULT, TITLE, WIDE, WIDE_XL, CENTERED
}
