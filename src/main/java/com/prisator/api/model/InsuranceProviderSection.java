package com.prisator.api.model;

public class InsuranceProviderSection implements ModelAbstract {
}
