package com.prisator.api.model;

public class Order implements ModelAbstract {
}
