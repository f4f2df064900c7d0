/*
 * Empty marker interface, declaring no methods, that the model classes implement.
 */
package com.prisator.api.model;

public interface ModelAbstract {
}
