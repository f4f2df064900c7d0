package com.prisator.api.model;

public class Model implements ModelAbstract {
}
