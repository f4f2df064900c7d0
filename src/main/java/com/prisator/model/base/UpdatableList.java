package com.prisator.model.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * List of entities that support update from server.
 */
public abstract class UpdatableList<E> extends UpdatableEntity {

    /**
     * Subclasses fill this; getItems returns a read-only view that reflects later changes.
     */
    protected List<E> items = new ArrayList<>();

    public List<E> getItems() {
        return Collections.unmodifiableList(items);
    }
}
