// Stand-in for the wearable SDK's StatusCreator: rebuilds a Status from a parcel, in the order
// Status.writeToParcel writes it.
package com.torsazo.android.common.api;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public class StatusCreator implements Parcelable.Creator<Status> {
    @Override
    public Status createFromParcel(Parcel in) {
        int versionCode = in.readInt();
        int statusCode = in.readInt();
        String statusMessage = in.readString();
        PendingIntent resolution = in.readParcelable(PendingIntent.class.getClassLoader());
        return new Status(versionCode, statusCode, statusMessage, resolution);
    }

    @Override
    public Status[] newArray(int size) {
        return new Status[size];
    }
}
