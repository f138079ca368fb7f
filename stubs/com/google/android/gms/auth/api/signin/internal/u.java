// Stand-in for play-services' ISignInService binder interface (zzu; its real proxy extends a class in an unnameable package).
package com.google.android.gms.auth.api.signin.internal;

import android.os.IInterface;

public interface u extends IInterface {
}
