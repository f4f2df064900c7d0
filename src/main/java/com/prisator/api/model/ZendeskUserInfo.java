package com.prisator.api.model;

public class ZendeskUserInfo implements ModelAbstract {
}
