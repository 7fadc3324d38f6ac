/*
 * Rebuilds a DataHolder from a SafeParcel-encoded parcel, reading column names (1), cursor windows
 * (2), status code (3), metadata bundle (4) and version (1000), and skipping unknown ids. It then
 * fills in the derived lookup data: a bundle from column name to index in zab, each window's first
 * global row in zac, and the total row count in zad.
 */
package com.google.android.gms.common.data;

import android.database.CursorWindow;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class DataHolderCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    String[] columns = null;
    CursorWindow[] windows = null;
    Bundle bundle = null;
    int versionCode = 0;
    int statusCode = 0;
    while (parcel.dataPosition() < end) {
      int header = parcel.readInt();
      // The low 16 bits of the header hold the field id
      char fieldId = (char) header;
      if (fieldId == 1) {
        // The string array is read by hand: a size of 0 means null, otherwise the position is
        // moved to the field's start plus its size so any trailing bytes are skipped.
        int size = SafeParcelReader.readSize(parcel, header);
        int dataPosition = parcel.dataPosition();
        if (size == 0) {
          columns = null;
        } else {
          columns = parcel.createStringArray();
          parcel.setDataPosition(dataPosition + size);
        }
      } else if (fieldId == 2) {
        windows = SafeParcelReader.createTypedArray(parcel, header, CursorWindow.CREATOR);
      } else if (fieldId == 3) {
        statusCode = SafeParcelReader.readInt(parcel, header);
      } else if (fieldId == 4) {
        bundle = SafeParcelReader.createBundle(parcel, header);
      } else if (fieldId != 1000) {
        SafeParcelReader.skipUnknownField(parcel, header);
      } else {
        versionCode = SafeParcelReader.readInt(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    DataHolder dataHolder = new DataHolder(versionCode, columns, windows, statusCode, bundle);
    // Map each column name to its index
    dataHolder.zab = new Bundle();
    // Both loops below read columns and windows directly, so a parcel must carry fields 1 and 2.
    int columnIndex = 0;
    while (true) {
      String[] columnNames = columns;
      if (columnIndex >= columnNames.length) {
        break;
      }
      // If a column name appears twice, the later index overwrites the earlier one.
      dataHolder.zab.putInt(columnNames[columnIndex], columnIndex);
      columnIndex++;
    }
    // Compute the starting row offset of each cursor window
    CursorWindow[] holderWindows = windows;
    dataHolder.zac = new int[holderWindows.length];
    int rowOffset = 0;
    for (int windowIndex = 0; windowIndex < holderWindows.length; windowIndex++) {
      dataHolder.zac[windowIndex] = rowOffset;
      int startPosition = holderWindows[windowIndex].getStartPosition();
      // Windows may overlap, so rows already counted are subtracted: window 0 starting at 0 with
      // 50 rows gives offset 50, and window 1 starting at 40 with 30 rows gets zac 50 and adds
      // 30-(50-40)=20, ending at 70.
      rowOffset += holderWindows[windowIndex].getNumRows() - (rowOffset - startPosition);
    }
    dataHolder.zad = rowOffset;
    return dataHolder;
  }

  @Override
  public final Object[] newArray(int size) {
    return new DataHolder[size];
  }
}
