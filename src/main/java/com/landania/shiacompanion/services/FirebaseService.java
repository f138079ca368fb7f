/*
 * On each instance-ID token refresh, fetches the current token and then discards the returned
 * value.
 */
package com.landania.shiacompanion.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseService extends FirebaseInstanceIdService{

    @Override
    public void onTokenRefresh() {
        FirebaseInstanceId.getInstance().getToken();
    }
}
