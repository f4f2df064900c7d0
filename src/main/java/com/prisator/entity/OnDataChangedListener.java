/*
 * Callback pair reporting an item that was added or removed, typed as Object.
 */
package com.prisator.entity;

public interface OnDataChangedListener {

	void Added(Object item);

	void Removed(Object item);
}
