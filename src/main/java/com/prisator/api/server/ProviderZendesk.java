/*
 * Forwards ApiZendesk calls to a service built once from the URL, locale, user, password and
 * logging flag. The search and ticket calls pass their arguments through unchanged.
 */
package com.prisator.api.server;

import com.prisator.api.model.ZendeskReg;
import com.prisator.api.model.ZendeskUserInfo;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

/**
 * Zendesk API provider.
 */
class ProviderZendesk implements ApiZendesk {

    // zendesk service
    private RetrofitZendesk service;

    ProviderZendesk(String url, String locale, String user, String password, boolean loggingEnabled) {
        service = ServiceZendesk.getService(url, locale, user, password, loggingEnabled);
    }

    //******* Service methods *******//

    @Override
    public Observable<ZendeskUserInfo> zendeskUsersSearch(String externalId) {
        return service.zendeskUsersSearch(externalId);
    }

    @Override
    public Observable<ResponseBody> zendeskUsersSet(String id, String name, String email) {
        // Only the name and email go into the request body; the id is passed to the service as a
        // separate argument.
        return service.zendeskUsersSet(id, new BodyZendeskUser(name, email));
    }

    @Override
    public Observable<ResponseBody> zendeskTicketRegister(ZendeskReg zendeskReg) {
        return service.zendeskTicketRegister(zendeskReg);
    }

}
