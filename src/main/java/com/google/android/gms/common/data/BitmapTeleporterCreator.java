/*
 * Rebuilds a BitmapTeleporter from a SafeParcel-encoded parcel. Fields are read by id up to the
 * object's end (1 version, 2 file descriptor, 3 type), and unknown ids are skipped. Any field that
 * is absent keeps its default of 0 or null, and ensureAtEnd checks that reading stopped exactly at
 * the recorded end.
 */
package com.google.android.gms.common.data;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class BitmapTeleporterCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int version = 0;
    ParcelFileDescriptor parcelFileDescriptor = null;
    int type = 0;
    while (parcel.dataPosition() < end) {
      int header = parcel.readInt();
      // The low 16 bits of the header hold the field id
      char fieldId = (char) header;
      if (fieldId == 2) {
        parcelFileDescriptor = SafeParcelReader.createParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
      } else if (fieldId == 3) {
        type = SafeParcelReader.readInt(parcel, header);
      } else if (fieldId != 1) {
        SafeParcelReader.skipUnknownField(parcel, header);
      } else {
        version = SafeParcelReader.readInt(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new BitmapTeleporter(version, parcelFileDescriptor, type);
  }

  @Override
  public final Object[] newArray(int size) {
    return new BitmapTeleporter[size];
  }
}
