package com.prisator.api.model;

public class DateRange implements ModelAbstract {
}
