/*
 * A GmsClient for the sign-in service that fixes its GoogleSignInOptions once, in the constructor.
 * A null argument is replaced by defaults and the ClientSettings scopes are merged in. The result
 * is then shared by getSignInIntent and zzg(). The remaining overrides tell the base client how to
 * reach the service: the descriptor string, the start action, and how to turn a binder into an
 * interface.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import java.util.Iterator;

/**
 * Holds the sign-in options with the client settings' scopes added.
 */
public final class zzg extends com.google.android.gms.common.internal.GmsClient {
  private final GoogleSignInOptions signInOptions;

  public zzg(Context context, Looper looper, com.google.android.gms.common.internal.ClientSettings clientSettings, GoogleSignInOptions options, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks connectedCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
    super(context, looper, 91, clientSettings, connectedCallbacks, connectionFailedListener);
    // A null options argument becomes the builder's default.
    if (options == null) {
      options = (new GoogleSignInOptions.Builder()).build();
    }

    // Scopes are merged into a copy built from options. With no scopes, options are kept as given.
    if (!clientSettings.getAllRequestedScopes().isEmpty()) {
      GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(options);

      // Declared outside the loop because the update clause reads it after the body assigns it.
      Scope scope;
      // The update clause adds the scope that the body just fetched, so each scope is added once.
      for (Iterator<Scope> iterator = clientSettings.getAllRequestedScopes().iterator(); iterator.hasNext(); builder.requestScopes(scope)) {
        scope = iterator.next();
      }

      options = builder.build();
    }

    // Holds the given options unchanged when no scopes were requested, otherwise the merged copy.
    this.signInOptions = options;
  }

  @Override
  public final Intent getSignInIntent() {
    // Built from the stored options, so the intent carries the merged scopes.
    return zzh.zzc(this.getContext(), this.signInOptions);
  }

  public final GoogleSignInOptions zzg() {
    return this.signInOptions;
  }

  @Override
  protected final IInterface createServiceInterface(IBinder binder) {
    // A same-process zzu is used directly. Any other binder is wrapped in zzv.
    if (binder == null) {
      return null;
    } else {
      // This descriptor must match getServiceDescriptor; change both together.
      IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.signin.internal.ISignInService");
      return localInterface instanceof zzu ? (zzu) localInterface : new zzv(binder);
    }
  }

  @Override
  protected final String getServiceDescriptor() {
    return "com.google.android.gms.auth.api.signin.internal.ISignInService";
  }

  @Override
  public final boolean providesSignIn() {
    return true;
  }

  @Override
  protected final String getStartServiceAction() {
    return "com.google.android.gms.auth.api.signin.service.START";
  }

  @Override
  public final int getMinApkVersion() {
    return 12451000;
  }
}
