package com.prisator.entity;

/**
 * Profile "MembershipStatus" block; the fields and keys are those of the api model.
 */
public class MembershipStatus extends com.prisator.api.model.MembershipStatus {
}
