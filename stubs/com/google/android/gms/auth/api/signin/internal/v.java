// Stand-in for play-services' ISignInService proxy (zzv, whose superclass is in an unnameable package): wraps a remote IBinder.
package com.google.android.gms.auth.api.signin.internal;

import android.os.IBinder;

public class v implements u {
    private final IBinder remote;

    public v(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
