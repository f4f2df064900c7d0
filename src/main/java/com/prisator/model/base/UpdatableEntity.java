/*
 * Runs a throttled background refresh for an entity and reports its start and end to listeners on
 * the main thread. update moves to the main looper, marks the entity busy, notifies listeners and
 * hands UpdateRunnable to a pool shared by all entities. That runnable calls the subclass hooks
 * and performUpdate, then posts AfterUpdateRunnable back to the main thread, which records the
 * outcome, saves and notifies.
 */
package com.prisator.model.base;

import android.os.Handler;
import android.os.Looper;

import com.j256.ormlite.field.DatabaseField;
import com.prisator.util.Log;
import com.prisator.util.Observer;
import com.prisator.util.TimeInterval;

import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Base class for entities that may need syncing.
 */
public abstract class UpdatableEntity implements Updatable {

    @DatabaseField
    protected long lastUpdateDate;
    /**
     * Not a database field, so it starts at zero after loading. The minimum-interval throttle in
     * needsUpdate therefore does not apply until the first attempt in this process.
     */
    protected long lastUpdateAttemptDate;
    @DatabaseField
    protected int  lastUpdateError = ERROR_NOT_SET;
    @DatabaseField
    protected boolean needsUpdate;
    protected boolean updateInProgress;

    /**
     * Static, so every entity shares these three worker threads, and at most three updates run at
     * once across all entities.
     */
    protected static Executor executor = Executors.newFixedThreadPool(3);
    protected static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds all objects interested in updates of this object.
     */
    protected Observer<Updatable.OnUpdateListener> updateObserver = new Observer<>();

    protected UpdatableEntity() {
    }

    public long getLastUpdateDate() {
        return lastUpdateDate;
    }

    public boolean isUpdateInProgress() {
        return updateInProgress;
    }

    /**
     * The checks run in priority order: a running update blocks, an explicit flag wins even inside
     * the minimum interval, recent attempts are throttled, and then staleness decides. For
     * example, with getTimeBetweenUpdates returning 600000, a last success 700000 ms ago and the
     * last attempt beyond the minimum interval, the result is true.
     */
    public boolean needsUpdate() {
        if(updateInProgress) return false;

        if(needsUpdate) return true;

        long now = new Date().getTime();

        if(now - lastUpdateAttemptDate < getMinTimeBetweenUpdates()) return false;

        return (now - lastUpdateDate > getTimeBetweenUpdates());
    }

    public void setNeedsUpdate() {
        needsUpdate = true;
        save();
    }

    public long getMinTimeBetweenUpdates() {
        return TimeInterval.HALF_MINUTE.duration;
    }

    /**
     * Returns the time in milliseconds after which a successful update is considered stale.
     */
    protected abstract long getTimeBetweenUpdates();

    protected abstract void save();

    public boolean hasCache() {
        return lastUpdateDate != 0;
    }

    @Override
    public int getLastError() {
        return lastUpdateError;
    }

    @Override
    public final void update() {
        // When called off the main thread, it reposts itself to the main looper and returns, so
        // the flags and listeners below are only touched on the main thread.
        if(Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            });
            return;
        }

        if(updateInProgress) return;
        updateInProgress = true;
        lastUpdateAttemptDate = new Date().getTime();
        for(OnUpdateListener l : updateObserver.getListeners()) {
            l.onUpdateStarted(this);
        }
        executor.execute(new UpdateRunnable());
    }

    protected void beforePerformUpdate() {

    }

    protected abstract int performUpdate();

    protected void afterPerformUpdate() {

    }

    protected void afterUpdate(boolean updateSucceded) {

    }

    private class AfterUpdateRunnable implements Runnable {

        private int error;

        AfterUpdateRunnable(int error) {
            this.error = error;
        }

        @Override
        public void run() {
            // The flags are cleared before listeners run, so a listener may call update again at
            // once.
            needsUpdate = false;
            updateInProgress = false;
            lastUpdateError = error;
            // ERROR_NOT_SET is the success result. On failure lastUpdateDate stays as it was, so
            // hasCache and the staleness check are unaffected.
            if(error == ERROR_NOT_SET) {
                lastUpdateDate = new Date().getTime();
                save();
                Log.v("Update complete " + UpdatableEntity.this.getClass().getSimpleName());
                for(OnUpdateListener l : updateObserver.getListeners()) {
                    l.onUpdateComplete(UpdatableEntity.this);
                }
            } else {
                save();
                Log.w("Cannot update " + UpdatableEntity.this.getClass().getSimpleName() + " " + lastUpdateError);
                for(OnUpdateListener l : updateObserver.getListeners()) {
                    l.onUpdateFailed(UpdatableEntity.this, error);
                }
            }
            // afterUpdate runs on the worker pool, off the main thread, after listeners have been
            // told.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    afterUpdate(error == ERROR_NOT_SET);
                }
            });
        }
    }

    private class UpdateRunnable implements Runnable {

        @Override
        public void run() {
            beforePerformUpdate();
            int result;
            try {
                result = performUpdate();
            } catch (Exception e) {
                Log.e("Error while updating " + UpdatableEntity.this.getClass().getSimpleName(), e);
                result = ERROR_UNKNOWN;
            }
            afterPerformUpdate();
            handler.post(new AfterUpdateRunnable(result));
        }
    }

    @Override
    public Observer<OnUpdateListener> getUpdateObserver() {
        return updateObserver;
    }
}
