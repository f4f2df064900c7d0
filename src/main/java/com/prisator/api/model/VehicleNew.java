package com.prisator.api.model;

public class VehicleNew implements ModelAbstract {
}
