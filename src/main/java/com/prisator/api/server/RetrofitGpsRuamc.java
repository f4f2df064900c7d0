/*
 * Declares one Retrofit endpoint that posts a CaRMaCase and emits the CaRMaCase the server
 * returns.
 */
package com.prisator.api.server;

import com.prisator.api.model.CaRMaCase;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

interface RetrofitGpsRuamc {

    @POST("/geo/case")
    Observable<CaRMaCase> caRmaCase(@Body CaRMaCase caRMaCase);
}
