/*
 * Implements the case call by delegating to a service object that ServiceGpsRuamc.getService
 * builds once in the constructor from the URL, locale, key store stream, its password and a
 * logging flag.
 */
package com.prisator.api.server;

import com.prisator.api.model.CaRMaCase;

import io.reactivex.Observable;

import java.io.InputStream;

class ProviderGpsRuamc implements ApiGpsRuamc {

    private RetrofitGpsRuamc service;

    ProviderGpsRuamc(final String url, final String locale, final InputStream keyStoreStream
            , final String keyStorePassword, final boolean loggingEnabled) {
        service = ServiceGpsRuamc.getService(url, locale, keyStoreStream, keyStorePassword, loggingEnabled);
    }

    @Override
    public Observable<CaRMaCase> caRmaCase(final CaRMaCase body) {
        // Returns the service's Observable as is, adding no scheduling or mapping.
        return service.caRmaCase(body);
    }
}
