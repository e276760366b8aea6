package com.selbero.azimov.rows;

import com.selbero.azimov.contracts.StateResolver;
import com.selbero.azimov.validation.UserRoleValidator;

/**
 * Makes the resolver of access restrictions: by the roles of the signed-in user.
 */
public final class StateResolverFactory {

    private StateResolverFactory() {
    }

    public static StateResolver create() {
        return new UserRoleValidator();
    }
}
