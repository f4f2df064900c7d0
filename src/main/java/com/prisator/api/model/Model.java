package com.prisator.api.model;

/**
 * VehicleInfo "Model"; the keys (Name, Brand) are those of the entity twin.
 */
public class Model extends com.prisator.entity.Model implements ModelAbstract {
}
