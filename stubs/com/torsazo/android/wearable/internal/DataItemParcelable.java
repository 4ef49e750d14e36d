// Stand-in for the wearable SDK's DataItemParcelable: the DataItem the data layer delivers, a uri
// and the item's values.
package com.torsazo.android.wearable.internal;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.torsazo.android.common.internal.safeparcel.SafeParcelable;
import com.torsazo.android.wearable.DataItem;

public class DataItemParcelable implements DataItem, SafeParcelable {
    public static final Parcelable.Creator<DataItemParcelable> CREATOR = new Parcelable.Creator<DataItemParcelable>() {
        @Override
        public DataItemParcelable createFromParcel(Parcel in) {
            Uri uri = in.readParcelable(Uri.class.getClassLoader());
            Bundle data = in.readBundle(DataItemParcelable.class.getClassLoader());
            return new DataItemParcelable(uri, data);
        }

        @Override
        public DataItemParcelable[] newArray(int size) {
            return new DataItemParcelable[size];
        }
    };

    private final Uri uri;
    private final Bundle data;

    public DataItemParcelable(Uri uri, Bundle data) {
        this.uri = uri;
        this.data = data;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public Bundle getData() {
        return data;
    }

    /** Readies the item for use after its buffer is released; its values are already in memory. */
    public DataItem prepare() {
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(uri, flags);
        out.writeBundle(data);
    }

    @Override
    public String toString() {
        return "DataItemParcelable{uri=" + uri + ", data=" + data + "}";
    }
}
