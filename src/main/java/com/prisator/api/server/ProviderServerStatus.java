/*
 * Returns, without changes, the status Observable of a service built once from the URL, locale and
 * logging flag. No credentials are used.
 */
package com.prisator.api.server;

import com.prisator.api.model.ServerStatus;

import io.reactivex.Observable;

/**
 * Server available check API provider.
 */
class ProviderServerStatus implements ApiServerStatus {

    // server status service
    private RetrofitServerStatus service;

    ProviderServerStatus(String url, String locale, boolean loggingEnabled) {
        service = ServiceServerStatus.getService(url, locale, loggingEnabled);
    }

    //******* Service methods *******//

    @Override
    public Observable<ServerStatus> status() {
        return service.status();
    }

}
