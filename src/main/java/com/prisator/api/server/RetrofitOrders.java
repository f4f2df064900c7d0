/*
 * Declares two POST endpoints. One sends an Order and returns the raw body; the other sends no
 * body and decodes BodyBrandModels.
 */
package com.prisator.api.server;

import com.prisator.api.model.Order;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

interface RetrofitOrders {

    @POST("/api/ExternalOrder/MakeOrder/")
    Observable<ResponseBody> orderMake(@Body Order order);

    @POST("/api/ExternalOrder/GetModels/")
    Observable<BodyBrandModels> models();
}
