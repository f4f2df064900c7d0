package com.prisator.api.model;

public class InsuranceProvider implements ModelAbstract {
}
