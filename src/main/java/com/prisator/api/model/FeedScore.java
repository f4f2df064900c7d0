/*
 * Declares no fields or methods, so it only serves where a ModelAbstract type is expected.
 */
package com.prisator.api.model;

public class FeedScore implements ModelAbstract {
}
