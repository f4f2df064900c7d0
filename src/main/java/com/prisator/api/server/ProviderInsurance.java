/*
 * Implements ApiInsurance by forwarding each call to a RetrofitInsurance service that the
 * constructor obtains once from ServiceInsurance, using the given URL, locale, key, credentials
 * and logging flag. List responses are unwrapped with map so callers get plain lists instead of
 * wrapper objects.
 */
package com.prisator.api.server;

import com.prisator.api.model.InsuranceCalculate;
import com.prisator.api.model.InsuranceOrder;
import com.prisator.api.model.InsuranceProvider;
import com.prisator.api.model.InsuranceProviderSection;

import io.reactivex.Observable;

import java.util.List;

class ProviderInsurance implements ApiInsurance {

    private RetrofitInsurance service;

    ProviderInsurance(String url, String locale, String apiKey, String user, String password, boolean loggingEnabled) {
        service = ServiceInsurance.getService(url, locale, apiKey, user, password, loggingEnabled);
    }

    @Override
    public Observable<List<InsuranceProvider>> insuranceProviders() {
        return service.insuranceProviders().map(o -> o.getList());
    }

    @Override
    public Observable<List<InsuranceProviderSection>> insuranceProviderFields(String id) {
        return service.insuranceProviderFields(id).map(o -> o.getList());
    }

    @Override
    public Observable<InsuranceCalculate> insuranceCalculate(InsuranceOrder order) {
        // The calculation result is passed through as returned, with no unwrapping.
        return service.insuranceCalculate(order);
    }

    @Override
    public Observable<String> insuranceOrderMake(InsuranceOrder order) {
        // Only the policy id from the order response reaches the caller; the rest of the response
        // is dropped.
        return service.insuranceOrderMake(order).map(o -> o.getPolicyId());
    }

}
