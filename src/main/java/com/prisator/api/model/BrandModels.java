package com.prisator.api.model;

public class BrandModels implements ModelAbstract {
}
