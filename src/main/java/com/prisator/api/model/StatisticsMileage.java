/*
 * Carries no fields, so Gson ignores every key of a reply mapped to it.
 */
package com.prisator.api.model;

public class StatisticsMileage implements ModelAbstract {
}
