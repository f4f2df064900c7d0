package com.prisator.api.model;

public class InsuranceCalculate implements ModelAbstract {
}
