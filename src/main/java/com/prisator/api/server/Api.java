/*
 * Gathers one accessor per backend facade, so callers reach each service through a single object.
 */
package com.prisator.api.server;

interface Api {

    ApiRemoto remoto();

    ApiOrders orders();

    ApiInsurance insurance();

    ApiInfinityCa infinityCa();

    ApiZendesk zendesk();

    ApiGpsRuamc gpsRuamc();

    ApiServerStatus serverStatus();

}
