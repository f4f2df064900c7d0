package com.prisator.api.model;

/**
 * A single feed event fetched by id (remote/eventInfo); same keys as History.
 */
public class PushEventInfo extends History {
}
