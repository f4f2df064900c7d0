package com.prisator.api.model;

/**
 * One chart point; the keys (Date, Value) are those of the entity twin.
 */
public class DateValuePair extends com.prisator.entity.DateValuePair implements ModelAbstract {
}
