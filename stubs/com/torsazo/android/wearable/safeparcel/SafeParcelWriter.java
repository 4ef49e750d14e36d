// Stand-in for the wearable SDK's SafeParcelWriter: writes an object as a length-prefixed run of
// fields, each with a header of its id and size, so a reader can skip fields it doesn't know.
package com.torsazo.android.wearable.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

public class SafeParcelWriter {
    /** Marks a header whose size follows in its own int. */
    static final int LONG_SIZE = 0xFFFF;

    /** Starts an object; returns the position finishObjectHeader needs. */
    public static int beginObjectHeader(Parcel parcel) {
        // Writes only a length placeholder, where the SDK's writer first writes a header that
        // marks an object.
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    public static void finishObjectHeader(Parcel parcel, int start) {
        finishSize(parcel, start);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        parcel.writeInt(id | (4 << 16));
        parcel.writeInt(value);
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                parcel.writeInt(id);
            }
            return;
        }
        parcel.writeInt(id | (LONG_SIZE << 16));
        int start = beginObjectHeader(parcel);
        value.writeToParcel(parcel, flags);
        finishSize(parcel, start);
    }

    /** Writes the bytes written since start into the int just before start. */
    private static void finishSize(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
