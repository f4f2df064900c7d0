/*
 * Declares the contract for objects that refresh themselves from a remote source, report progress
 * to listeners and keep a cached last result.
 */
package com.prisator.model.base;

import com.prisator.util.Observer;

/**
 * Entity that support remote updates.
 */
public interface Updatable {

    /**
     * The error codes sit at the bottom of the int range, and ERROR_NOT_SET also serves as the
     * success result in UpdatableEntity.
     */
    int ERROR_NOT_SET = Integer.MIN_VALUE;
    int ERROR_NO_CONNECTION = Integer.MIN_VALUE + 1;
    int ERROR_UNKNOWN = Integer.MIN_VALUE + 2;

    interface OnUpdateListener {
        void onUpdateStarted(Updatable sender);
        void onUpdateComplete(Updatable sender);
        void onUpdateFailed(Updatable sender, int  error);
    }

    long getLastUpdateDate();

    long getMinTimeBetweenUpdates();

    boolean isUpdateInProgress();

    boolean needsUpdate();

    void setNeedsUpdate();

    /**
     * Starts an update unless one is already in progress.
     */
    void update();

    Observer<OnUpdateListener> getUpdateObserver();

    int getLastError();

    boolean hasCache();
}
