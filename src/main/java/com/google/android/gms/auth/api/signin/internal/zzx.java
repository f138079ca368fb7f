/*
 * Rebuilds a SignInConfiguration from a SafeParcel-framed Parcel. Fields are read until the end
 * position from validateObjectHeader, then ensureAtEnd checks that the position landed exactly
 * there. newArray gives typed arrays of SignInConfiguration.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class zzx implements Parcelable.Creator {
  @Override
  public final Object[] newArray(int size) {
    return new SignInConfiguration[size];
  }

  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader(parcel);
    String text = null;
    GoogleSignInOptions options = null;

    // Fields may arrive in any order. Id 2 sets the text and id 5 the options. Other ids go to the
    // default branch. Fields that are never read stay null.
    while (parcel.dataPosition() < end) {
      int header = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readHeader(parcel);
      switch (com.google.android.gms.common.internal.safeparcel.SafeParcelReader.getFieldId(header)) {
        case 2:
          text = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createString(parcel, header);
          break;
        case 5:
          // The nested options are decoded by GoogleSignInOptions.CREATOR, so their layout is
          // defined by that creator, not here.
          options = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createParcelable(parcel, header, GoogleSignInOptions.CREATOR);
          break;
        default:
          com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField(parcel, header);
      }
    }

    com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ensureAtEnd(parcel, end);
    // A parcel missing either field still builds a configuration, with null passed in its place.
    return new SignInConfiguration(text, options);
  }
}
