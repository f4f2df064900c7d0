package com.prisator.api.model;

public class ZendeskCustomField implements ModelAbstract {
}
