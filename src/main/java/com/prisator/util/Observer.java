package com.prisator.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Listener registry. A listener is held either strongly or through a weak reference (then the
 * caller must keep it alive). getListeners hands out a copy, so listeners may add or remove
 * themselves while being notified.
 */
public class Observer<T> {

    private final List<T> strongListeners = new ArrayList<>();
    private final List<WeakReference<T>> weakListeners = new ArrayList<>();

    public synchronized void addStrongListener(T listener) {
        if (listener != null && !strongListeners.contains(listener)) {
            strongListeners.add(listener);
        }
    }

    public synchronized void addWeakListener(T listener) {
        if (listener == null) return;
        for (WeakReference<T> ref : weakListeners) {
            if (ref.get() == listener) return;
        }
        weakListeners.add(new WeakReference<>(listener));
    }

    public synchronized void removeListener(T listener) {
        strongListeners.remove(listener);
        Iterator<WeakReference<T>> it = weakListeners.iterator();
        while (it.hasNext()) {
            T l = it.next().get();
            if (l == null || l == listener) it.remove();
        }
    }

    /**
     * A snapshot of the live listeners, strong ones first. Collected weak listeners are dropped.
     */
    public synchronized Iterable<T> getListeners() {
        List<T> result = new ArrayList<>(strongListeners);
        Iterator<WeakReference<T>> it = weakListeners.iterator();
        while (it.hasNext()) {
            T l = it.next().get();
            if (l == null) {
                it.remove();
            } else if (!result.contains(l)) {
                result.add(l);
            }
        }
        return result;
    }
}
