/*
 * Carries a listener binder and its intent filters across a Parcel for adding a listener. One
 * constructor builds it from a FilterListener with version 1. The other reads the parcel in the
 * order writeToParcel writes it: version, listener binder, filter count, then the filters only
 * when the count is positive.
 */
package com.torsazo.android.wearable.internal;

import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.torsazo.android.common.internal.safeparcel.SafeParcelable;

public final class AddListenerRequest
  implements SafeParcelable
{
  public static final Parcelable.Creator CREATOR = new AddListenerRequestCreator();
  public final IntentFilter[] filters;
  public final WearableListener listener;
  public final int version;

  public AddListenerRequest(Parcel paramParcel)
  {
    IntentFilter[] arrayOfIntentFilter = null;
    this.version = paramParcel.readInt();
    IBinder localIBinder = paramParcel.readStrongBinder();
    // A null binder leaves listener null; otherwise the binder is wrapped as a WearableListener.
    this.listener = localIBinder != null ? WearableListener.Stub.asInterface(localIBinder) : null;
    int filterCount = paramParcel.readInt();
    // A count of zero or less leaves filters null, so an empty array that is written out comes
    // back as null.
    if (filterCount > 0)
    {
      arrayOfIntentFilter = new IntentFilter[filterCount];
      paramParcel.readTypedArray(arrayOfIntentFilter, IntentFilter.CREATOR);
    }
    this.filters = arrayOfIntentFilter;
  }

  public AddListenerRequest(FilterListener paramFilterListener)
  {
    this.version = 1;
    this.listener = paramFilterListener;
    this.filters = paramFilterListener.getFilters();
  }

  public IBinder getBinder()
  {
    // Returns null when there is no listener, and writeToParcel then writes a null binder.
    return this.listener != null ? this.listener.asBinder() : null;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeInt(this.version);
    paramParcel.writeStrongBinder(getBinder());
    paramParcel.writeInt(this.filters == null ? 0 : this.filters.length);
    if (this.filters != null && this.filters.length > 0)
    {
      paramParcel.writeTypedArray(this.filters, paramInt);
    }
  }
}
