// Stand-in for the wearable SDK's GetConnectedNodesResponseCreator: reads a GetConnectedNodesResponse
// parcel.
package com.torsazo.android.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class GetConnectedNodesResponseCreator implements Parcelable.Creator<GetConnectedNodesResponse> {
    @Override
    public GetConnectedNodesResponse createFromParcel(Parcel in) {
        return new GetConnectedNodesResponse(in);
    }

    @Override
    public GetConnectedNodesResponse[] newArray(int size) {
        return new GetConnectedNodesResponse[size];
    }
}
