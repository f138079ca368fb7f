package com.landania.shiacompanion.services;

import com.google.firebase.messaging.c;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService{

    /**
     * The override has an empty body, so its argument is ignored.
     */
    @Override
    public void a(c remoteMessage) {
    }
}
