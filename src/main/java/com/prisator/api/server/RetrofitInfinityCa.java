package com.prisator.api.server;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The path starts with '/', so Retrofit drops any path in the base URL.
 */
interface RetrofitInfinityCa {

    /**
     * The order is created through a GET with every field in the query string. Retrofit omits any
     * parameter passed as null. The raw ResponseBody has to be closed by the subscriber.
     */
    @GET("/api/externalmobile/createOrder")
    Observable<ResponseBody> orderCreate(
            @Query("vendor") String vendor,
            @Query("sid") String sid,
            @Query("orderCreateDate") String orderCreateDate, //Service order creation date
            @Query("clientName") String clientName, //Client name
            @Query("clientSurname") String clientSurname, //Client surname
            @Query("clientPartnerSystemId") String clientPartnerSystemId, //User identifier in the third party system
            @Query("phone") String phone, //User phone number
            @Query("vehicleModel") String vehicleModel, //Vehicle model
            @Query("vehicleYear") String vehicleYear,
            @Query("vehicleVin") String vehicleVin, //Vehicle identification number - VIN
            @Query("placeAddress") String placeAddress, //Emergency site address
            @Query("placeLat") String placeLat, //Latitude for the emergency place
            @Query("placeLon") String placeLon, //Longitude for the emergency place
            @Query("problemType") String problemType
    );
}
