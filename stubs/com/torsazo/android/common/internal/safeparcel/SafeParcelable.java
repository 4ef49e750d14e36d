// Stand-in for the wearable SDK's SafeParcelable: marks the SDK's parcels.
package com.torsazo.android.common.internal.safeparcel;

import android.os.Parcelable;

public interface SafeParcelable extends Parcelable {
}
