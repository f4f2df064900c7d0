/*
 * Declares the insurance calls, each returning an RxJava Observable: price calculation and
 * ordering from one order object, plus provider lists and per-provider field sections.
 */
package com.prisator.api.server;

import com.prisator.api.model.InsuranceCalculate;
import com.prisator.api.model.InsuranceOrder;
import com.prisator.api.model.InsuranceProvider;
import com.prisator.api.model.InsuranceProviderSection;

import io.reactivex.Observable;

import java.util.List;

public interface ApiInsurance {

    Observable<InsuranceCalculate> insuranceCalculate(final InsuranceOrder insuranceOrder);

    Observable<String> insuranceOrderMake(final InsuranceOrder insuranceOrder);

    Observable<List<InsuranceProvider>> insuranceProviders();

    /**
     * Keyed by a provider identifier; emits the field sections for that one provider.
     */
    Observable<List<InsuranceProviderSection>> insuranceProviderFields(final String providerId);
}
