/*
 * Declares registering, unregistering and bulk disposal of RxJava Disposables.
 */
package com.prisator.helpers;

import io.reactivex.disposables.Disposable;

public interface DisposableRegistrator {

    void register(Disposable disposable);

    void unregister(Disposable disposable);

    void dispose();
}
