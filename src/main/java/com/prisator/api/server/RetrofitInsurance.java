/*
 * Declares the insurance backend's Retrofit calls: list providers, fetch one provider's fields by
 * its id, then calculate or make an order. The last two post the same InsuranceOrder body but
 * decode different replies.
 */
package com.prisator.api.server;

import com.prisator.api.model.InsuranceCalculate;
import com.prisator.api.model.InsuranceOrder;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

interface RetrofitInsurance {

    @GET("/api/1/insurance/providers")
    Observable<BodyInsuranceProvider> insuranceProviders();

    @GET("/api/1/insurance/providerFields")
    Observable<BodyInsuranceProviderSection> insuranceProviderFields(@Query("ProviderId") String providerId);

    @POST("/api/1/insurance/calculate")
    Observable<InsuranceCalculate> insuranceCalculate(@Body InsuranceOrder insuranceOrder);

    @POST("/api/1/insurance/makeOrder")
    Observable<BodyInsuranceOrderMake> insuranceOrderMake(@Body InsuranceOrder insuranceOrder);
}
