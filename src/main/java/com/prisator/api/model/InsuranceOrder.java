package com.prisator.api.model;

public class InsuranceOrder implements ModelAbstract {
}
