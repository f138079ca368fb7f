/*
 * Receives Firebase Cloud Messaging messages, and onMessageReceived does nothing with them.
 */
package com.landania.shiacompanion.services;

import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService{

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
