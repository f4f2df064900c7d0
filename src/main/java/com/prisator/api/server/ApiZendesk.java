/*
 * Declares Zendesk calls: registering a ticket, setting a user's fields and searching users by
 * email; the two write calls emit raw response bodies.
 */
package com.prisator.api.server;

import com.prisator.api.model.ZendeskReg;
import com.prisator.api.model.ZendeskUserInfo;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

public interface ApiZendesk {

    Observable<ResponseBody> zendeskTicketRegister(final ZendeskReg tickets);

    Observable<ResponseBody> zendeskUsersSet(final String user, final String name
            , final String touch);

    Observable<ZendeskUserInfo> zendeskUsersSearch(final String email);
}
