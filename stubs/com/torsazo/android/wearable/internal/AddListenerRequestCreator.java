// Stand-in for the wearable SDK's AddListenerRequestCreator: reads an AddListenerRequest parcel.
package com.torsazo.android.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class AddListenerRequestCreator implements Parcelable.Creator<AddListenerRequest> {
    @Override
    public AddListenerRequest createFromParcel(Parcel in) {
        return new AddListenerRequest(in);
    }

    @Override
    public AddListenerRequest[] newArray(int size) {
        return new AddListenerRequest[size];
    }
}
