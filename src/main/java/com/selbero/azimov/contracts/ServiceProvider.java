package com.selbero.azimov.contracts;

import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.SyncRequestHandler;

/**
 * Groups the handler type, request and parser for one service. The parser yields lists of Meeting.
 */
public interface ServiceProvider {

    /**
     * Get a handler for the service.
     *
     * @return the handler for the service.
     */
    SyncRequestHandler.ResponseType  getHandler();
    /**
     * Get the service.
     *
     * @return the service.
     */
    ApiRequest getService();

    /**
     * Get a parser for the service.
     *
     * @return the parser for the service.
     */
    ResultParser getParser();
}
