// Stand-in for the wearable SDK's SafeParcelReader: reads what SafeParcelWriter writes.
package com.torsazo.android.wearable.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

public class SafeParcelReader {
    /** Reads an object's length; returns the position where the object ends. */
    public static int validateObjectHeader(Parcel parcel) {
        // Reads only a length and checks nothing. The SDK's reader reads an object header, checks
        // its id and bounds, and throws on a mismatch.
        int size = parcel.readInt();
        return parcel.dataPosition() + size;
    }

    public static int readHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int getFieldId(int header) {
        return header & 0xFFFF;
    }

    public static int readSize(Parcel parcel, int header) {
        int size = header >>> 16;
        return size == SafeParcelWriter.LONG_SIZE ? parcel.readInt() : size;
    }

    public static int readInt(Parcel parcel, int header) {
        readSize(parcel, header);
        return parcel.readInt();
    }

    public static <T extends Parcelable> T createParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, header);
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    public static void skipUnknownField(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }
}
