/*
 * Implements ApiOrders by forwarding to a RetrofitOrders service that the constructor obtains once
 * from ServiceOrders, unwrapping the model list from its response wrapper.
 */
package com.prisator.api.server;

import com.prisator.api.model.BrandModels;
import com.prisator.api.model.Order;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

class ProviderOrders implements ApiOrders {

    private RetrofitOrders service;

    ProviderOrders(String url, String locale, String apiKey, boolean loggingEnabled) {
        service = ServiceOrders.getService(url, locale, apiKey, loggingEnabled);
    }

    @Override
    public Observable<List<BrandModels>> models() {
        return service.models().map(o -> o.getList());
    }

    @Override
    public Observable<ResponseBody> orderMake(Order order) {
        // Returns the raw ResponseBody unparsed, so reading and closing it is left to the caller.
        return service.orderMake(order);
    }

}
