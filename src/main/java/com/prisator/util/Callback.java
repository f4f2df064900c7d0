package com.prisator.util;

/**
 * Callback with an object-carrying operation and an integer status notification.
 */
public interface Callback {
    void CallbackOperation(Object o);
    void onMethodCallback(int status);
}
