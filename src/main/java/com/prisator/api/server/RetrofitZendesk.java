/*
 * Declares three Retrofit calls on Zendesk REST paths: create a ticket, search users by external
 * id, and update one user by id.
 */
package com.prisator.api.server;

import com.prisator.api.model.ZendeskReg;
import com.prisator.api.model.ZendeskUserInfo;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface RetrofitZendesk {

    @POST("/api/v2/tickets.json")
    Observable<ResponseBody> zendeskTicketRegister(@Body ZendeskReg zendeskReg);

    /**
     * The external id goes into the external_id query parameter and is URL-encoded by Retrofit.
     */
    @GET("/api/v2/users/search.json") //?external_id={external_id}
    Observable<ZendeskUserInfo> zendeskUsersSearch(@Query("external_id") String externalId);

    /**
     * Retrofit URL-encodes id into the {id} segment before the .json suffix; the body carries the
     * new user fields.
     */
    @PUT("/api/v2/users/{id}.json")
    Observable<ResponseBody> zendeskUsersSet(@Path("id") String id,
                                             @Body BodyZendeskUser body);
}
