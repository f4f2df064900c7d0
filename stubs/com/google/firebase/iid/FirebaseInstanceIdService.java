// Stand-in for FirebaseInstanceIdService (firebase-iid; not served here): the service told when
// the instance token changes. No push service issues tokens here; each start of the service
// counts as a token refresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the token from FirebaseInstanceId.getInstance().getToken() is (re)issued. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
