package parcel;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.data.BitmapTeleporter;

import safeparcel.ParcelReader;

public final class BitmapTeleporterCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    // Fields may arrive in any order; unknown ids are skipped, and any field not present keeps its
    // zero or null default.
    int end = ParcelReader.readHeader(parcel);
    int version = 0;
    ParcelFileDescriptor parcelFileDescriptor = null;
    int type = 0;
    while (parcel.dataPosition() < end) {
      int header = parcel.readInt();
      // The low 16 bits of the header hold the field id
      char fieldId = (char) header;
      if (fieldId == 2) {
        parcelFileDescriptor = ParcelReader.readParcelable(parcel, header, ParcelFileDescriptor.CREATOR);
      } else if (fieldId == 3) {
        type = ParcelReader.readInt(parcel, header);
      } else if (fieldId != 1) {
        ParcelReader.skipField(parcel, header);
      } else {
        version = ParcelReader.readInt(parcel, header);
      }
    }
    // Called only after the loop has consumed every field up to the end offset from readHeader.
    ParcelReader.checkEnd(parcel, end);
    return new BitmapTeleporter(version, parcelFileDescriptor, type);
  }

  @Override
  public final Object[] newArray(int size) {
    return new BitmapTeleporter[size];
  }
}
