/*
 * Declares an empty public class with no fields or methods.
 */
package com.prisator.model;

public class HistoryHeader
{
}
