/*
 * Runs a repeating check every 30 seconds while enabled; each tick records the time and, if
 * isCheck() is true, starts InternetIntentService with action extra 350. The start action resumes
 * the loop after whatever remains of the interval since the last tick, the stop action halts it,
 * and any other non-null intent starts it at once. A null intent schedules nothing.
 */
package com.prisator.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.prisator.constants.AppConstants;

/**
 * Service for check status information from server
 * if isCheck() - true will call from server for status information
 */
public class ServiceStatusUpdate extends Service {
    //twice a minute
    final int INTERVAL = 30 * 1000;
    /**
     * Gate read by the runnable on every tick; clearing it stops reposting.
     */
    private boolean isEnable;
    private boolean isCheck = true;
    private Handler mHandler;
    /**
     * Time of the last tick, or 0 before the first one; used to avoid ticking early after a
     * restart.
     */
    private long lastSync = 0;

    public ServiceStatusUpdate() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.mHandler = new Handler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }

        if (intent.getAction() != null) {
            if (intent.getAction().equals(AppConstants.Action_startCheckServiceStatus)) {
                this.isEnable = true;

                // If the last tick was recent, wait for the rest of the interval, e.g. a tick 10 s
                // ago gives a 20 s delay.
                if (lastSync != 0 && System.currentTimeMillis() - lastSync < INTERVAL) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startRepeatingTask();
                        }
                    }, INTERVAL - (System.currentTimeMillis() - lastSync));
                } else {
                    startRepeatingTask();
                }
                return super.onStartCommand(intent, flags, startId);
            } else if (intent.getAction().equals(AppConstants.Action_stopCheckServiceStatus)) {
                this.isEnable = false;
                stopRepeatingTask();
                return super.onStartCommand(intent, flags, startId);
            }
        }

        this.isEnable = true;
        startRepeatingTask();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The finally block reposts after each check while the service is enabled and a handler
     * exists, even if the check throws; a disabled tick returns without reposting.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                if (!isEnable) {
                    return;
                }

                lastSync = System.currentTimeMillis();
                checkServerStatus();
            } finally {
                if (isEnable && mHandler != null) {
                    mHandler.postDelayed(mStatusChecker, INTERVAL);
                }
            }
        }
    };

    private void checkServerStatus() {
        if (this.isCheck()) {
            Intent intentService = new Intent(this, InternetIntentService.class);
            intentService.putExtra("extra_name_action", 350);
            startService(intentService);
        }

    }

    @Override
    public void onDestroy() {
        this.isEnable = false;
        stopRepeatingTask();

        super.onDestroy();
    }

    /**
     * Removes any pending tick, then runs the first tick at once on the calling thread.
     */
    void startRepeatingTask() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mStatusChecker);
        }
        this.mHandler = new Handler();
        mStatusChecker.run();
    }

    /**
     * Nulling the handler also blocks the runnable's repost, which needs a non-null handler.
     */
    void stopRepeatingTask() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mStatusChecker);
        }
        this.mHandler = null;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
