package com.selbero.azimov.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Meta annotation that exists only in the source code
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SourceRetainedMarker {
}
