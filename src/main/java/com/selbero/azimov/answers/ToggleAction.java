/*
 * Stateless Rx BiFunction, used through its single INSTANCE, that casts its arguments to a Long id
 * and a Boolean flag, passes both to AdController.access$1000 and returns the flag.
 */
package com.selbero.azimov.answers;

import io.reactivex.functions.BiFunction;

public final class ToggleAction implements BiFunction {

        public static final ToggleAction INSTANCE;

        private ToggleAction() {
        }

        @Override
        public final Object apply(Object value, Object enabled) throws Exception {
                Long id = (Long) value;
                Boolean isEnabled = (Boolean) enabled;
                AdController.access$1000(id, isEnabled);
                return isEnabled;
                }

        static {
                INSTANCE = new ToggleAction();
                }
        }
