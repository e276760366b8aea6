package com.selbero.azimov.section;

import java.util.Map;

/**
 * Supports sections with form values
 */
public interface FormValuesSource {

    /**
     * Returns the values to use in a form that tracks a model, the values
     * are keyed by field name
     * @return the values
     */
    Map<? extends String, ? extends String> getFormValues();

}
