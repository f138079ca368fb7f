// Stand-in for Firebase Instance ID (push, not served here): a token made once for this install.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    /** getInstance */
    public static FirebaseInstanceId a() {
        return instance;
    }

    /** getToken */
    public synchronized String d() {
        if (token == null) token = UUID.randomUUID().toString();
        return token;
    }
}
