/*
 * Sends a case body to the backend and emits the returned case.
 */
package com.prisator.api.server;

import com.prisator.api.model.CaRMaCase;

import io.reactivex.Observable;

public interface ApiGpsRuamc {

    Observable<CaRMaCase> caRmaCase(final CaRMaCase body);
}
