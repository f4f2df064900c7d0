/*
 * One service call in which every order field goes in as a String, including date, year and
 * coordinates, so callers format those values before calling.
 */
package com.prisator.api.server;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

/**
 * Creates a service order; yields an unparsed ResponseBody that the caller reads and closes.
 */
public interface ApiInfinityCa {

    /**
     * Fourteen positional String parameters, so the compiler cannot catch two swapped arguments;
     * keep callers and implementation in the same order.
     */
    Observable<ResponseBody> orderCreate(final String vendor, final String sid,
                                         final String orderCreateDate, final String clientName,
                                         final String clientSurname, final String clientPartnerSystemId,
                                         final String phone, final String vehicleModel,
                                         final String vehicleYear, final String vehicleVin,
                                         final String placeAddress, final String placeLat,
                                         final String placeLon, final String problemType);
}
