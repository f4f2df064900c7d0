/*
 * Implements order creation by forwarding all fourteen string arguments, unchanged and in the same
 * order, to a service object built once in the constructor from the URL, locale and logging flag.
 */
package com.prisator.api.server;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

class ProviderInfinityCa implements ApiInfinityCa {

    private RetrofitInfinityCa service;

    /**
     * Unlike ProviderGpsRuamc, no key store is passed here; the service comes from
     * ServiceInfinityCa with three arguments.
     */
    ProviderInfinityCa(final String url, final String locale, final boolean loggingEnabled) {
        service = ServiceInfinityCa.getService(url, locale, loggingEnabled);
    }

    @Override
    public Observable<ResponseBody> orderCreate(final String vendor, final String sid,
                                                final String orderCreateDate, final String clientName,
                                                final String clientSurname, final String clientPartnerSystemId,
                                                final String phone, final String vehicleModel,
                                                final String vehicleYear, final String vehicleVin,
                                                final String placeAddress, final String placeLat,
                                                final String placeLon, final String problemType) {
        // Every value, including the coordinates and the year, is a String, so the caller must
        // format numbers. Arguments pass by position, so swapping two adjacent strings still
        // compiles.
        return service.orderCreate(vendor, sid, orderCreateDate, clientName, clientSurname,
                clientPartnerSystemId, phone, vehicleModel, vehicleYear, vehicleVin, placeAddress,
                placeLat, placeLon, problemType);
    }

}
