package com.selbero.azimov;

/** Ids of the animations the code reads by name. */
public final class AnimIds {
    public static final int fade_out_up = R.anim.fade_out_up;
}
