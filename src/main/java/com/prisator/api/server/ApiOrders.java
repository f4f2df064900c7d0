/*
 * Declares order calls: fetching brand model lists, and submitting an order whose raw response
 * body is emitted unparsed.
 */
package com.prisator.api.server;

import com.prisator.api.model.BrandModels;
import com.prisator.api.model.Order;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

public interface ApiOrders {

    Observable<List<BrandModels>> models();

    Observable<ResponseBody> orderMake(final Order order);
}
