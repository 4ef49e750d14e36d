// Stand-in for the wearable SDK's ConnectionConfigurationCreator: reads a ConnectionConfiguration
// parcel in the order ConnectionConfiguration.writeToParcel writes it.
package com.torsazo.android.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class ConnectionConfigurationCreator implements Parcelable.Creator<ConnectionConfiguration> {
    @Override
    public ConnectionConfiguration createFromParcel(Parcel in) {
        int versionCode = in.readInt();
        String name = in.readString();
        String address = in.readString();
        int type = in.readInt();
        int role = in.readInt();
        boolean enabled = in.readInt() != 0;
        return new ConnectionConfiguration(versionCode, name, address, type, role, enabled);
    }

    @Override
    public ConnectionConfiguration[] newArray(int size) {
        return new ConnectionConfiguration[size];
    }
}
