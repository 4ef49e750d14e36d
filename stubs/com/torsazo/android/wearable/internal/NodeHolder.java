// Stand-in for the wearable SDK's NodeHolder: one node's id, display name and type in a parcel.
package com.torsazo.android.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class NodeHolder implements Parcelable {
    public static final Parcelable.Creator<NodeHolder> CREATOR = new Parcelable.Creator<NodeHolder>() {
        @Override
        public NodeHolder createFromParcel(Parcel in) {
            return new NodeHolder(in.readString(), in.readString(), in.readInt());
        }

        @Override
        public NodeHolder[] newArray(int size) {
            return new NodeHolder[size];
        }
    };

    final String id;
    final String displayName;
    final int type;

    public NodeHolder(String id, String displayName, int type) {
        this.id = id;
        this.displayName = displayName;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(displayName);
        out.writeInt(type);
    }
}
