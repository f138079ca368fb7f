/*
 * Reads one GoogleSignInOptionsExtensionParcelable out of a SafeParcel-framed Parcel.
 * validateObjectHeader yields the end position, and the loop consumes field headers until the read
 * position reaches it. ensureAtEnd then checks that the reads stopped exactly there. newArray
 * supplies typed arrays for Parcel's array reads.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a GoogleSignInOptionsExtensionParcelable from a parcel of numbered fields.
 */
public final class zaa implements Parcelable.Creator {
  @Override
  public final Object[] newArray(int size) {
    return new GoogleSignInOptionsExtensionParcelable[size];
  }

  @Override
  public final Object createFromParcel(Parcel parcel) {
    // end is an absolute position in the parcel, not a length, which is why the loop compares it
    // with dataPosition.
    int end = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader(parcel);
    int firstValue = 0;
    Bundle bundle = null;
    int secondValue = 0;

    // Fields arrive in any order. Ids 1 and 2 set the two ints and id 3 the bundle. Other ids go
    // to the default branch. Unread fields stay 0 or null.
    while (parcel.dataPosition() < end) {
      int header = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readHeader(parcel);
      switch (com.google.android.gms.common.internal.safeparcel.SafeParcelReader.getFieldId(header)) {
        case 1:
          firstValue = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(parcel, header);
          break;
        case 2:
          secondValue = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(parcel, header);
          break;
        case 3:
          bundle = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createBundle(parcel, header);
          break;
        default:
          // Skipping advances past the field's data, so an unknown id cannot stall the loop.
          com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField(parcel, header);
      }
    }

    com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ensureAtEnd(parcel, end);
    // The bundle is read as id 3 but passed last, after the two ints in id order.
    return new GoogleSignInOptionsExtensionParcelable(firstValue, secondValue, bundle);
  }
}
