/*
 * Declares one GET that decodes the backend status into ServerStatus.
 */
package com.prisator.api.server;

import com.prisator.api.model.ServerStatus;

import io.reactivex.Observable;

import retrofit2.http.GET;

interface RetrofitServerStatus {

    @GET("/api/status")
    Observable<ServerStatus> status();
}
