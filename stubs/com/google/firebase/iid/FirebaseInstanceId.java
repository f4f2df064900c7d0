// Stand-in for Firebase Instance ID (firebase-iid with FirebaseInstanceIdService; not served
// here): issues the app instance's push token. Here the token is made on this machine, a random
// UUID kept for the life of the process; it is known to no push service.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
