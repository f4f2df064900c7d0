package com.prisator.entity;

import com.prisator.api.model.BrandModel;

/**
 * Vehicle "Model" block: the model name and its brand.
 */
public class Model {
    String Name;
    BrandModel Brand;

    public String getName() {
        return Name;
    }

    public BrandModel getBrand() {
        return Brand;
    }
}
