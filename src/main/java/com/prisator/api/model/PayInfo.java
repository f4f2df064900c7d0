package com.prisator.api.model;

/**
 * Pay info reply; the keys (UserModel, Success) are those of the entity twin.
 */
public class PayInfo extends com.prisator.entity.PayInfo implements ModelAbstract {
}
