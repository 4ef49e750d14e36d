/*
 * Pairs an event type with one data item and moves them across a Parcel in a field-header format.
 * The nested creator writes the type as field 1 and the item as field 2 inside an object header.
 * It reads them back by walking the field headers until the parcel reaches the object's end.
 * getEvent and prepare first prepare the data item, then return this same event.
 */
package com.torsazo.android.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.torsazo.android.common.internal.safeparcel.SafeParcelable;
import com.torsazo.android.wearable.DataEvent2;
import com.torsazo.android.wearable.DataItem;
import com.torsazo.android.wearable.safeparcel.SafeParcelReader;
import com.torsazo.android.wearable.safeparcel.SafeParcelWriter;

public class DataEventParcelable
  implements SafeParcelable, DataEvent2
{
  public static final Parcelable.Creator CREATOR = new DataEventParcelableCreator();
  private DataItemParcelable dataItem;
  private int type;

  public DataEventParcelable(int paramInt, DataItemParcelable paramDataItemParcelable)
  {
    this.type = paramInt;
    this.dataItem = paramDataItemParcelable;
  }

  @Override
  public Object getEvent()
  {
    return prepare();
  }

  @Override
  public DataItem getDataItem()
  {
    return this.dataItem;
  }

  @Override
  public int getType()
  {
    return this.type;
  }

  /**
   * Returns this event itself after preparing its item, so the call can be chained.
   */
  public DataEvent2 prepare()
  {
    this.dataItem.prepare();
    return this;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    DataEventParcelableCreator.writeEvent(this, paramParcel, paramInt);
  }

  public static class DataEventParcelableCreator
    implements Parcelable.Creator
  {
    static void writeEvent(DataEventParcelable paramDataEventParcelable, Parcel paramParcel, int paramInt)
    {
      // The returned value is passed back to finishObjectHeader to close the object after both
      // fields are written.
      int i = SafeParcelWriter.beginObjectHeader(paramParcel);
      SafeParcelWriter.writeInt(paramParcel, 1, paramDataEventParcelable.type);
      SafeParcelWriter.writeParcelable(paramParcel, 2, paramDataEventParcelable.dataItem, paramInt, false);
      SafeParcelWriter.finishObjectHeader(paramParcel, i);
    }

    public DataEventParcelable readEvent(Parcel paramParcel)
    {
      // Gives the position where this object ends; the loop below reads fields until the parcel
      // reaches it.
      int i = SafeParcelReader.validateObjectHeader(paramParcel);
      // These defaults stand when a field is absent: type 0 and no data item.
      int j = 0;
      DataItemParcelable localDataItemParcelable = null;
      while (paramParcel.dataPosition() < i)
      {
        // Each header carries a field id that selects the value that follows; ids other than 1 and
        // 2 go to skipUnknownField instead of failing the read.
        int k = SafeParcelReader.readHeader(paramParcel);
        switch (SafeParcelReader.getFieldId(k))
        {
        case 1:
          j = SafeParcelReader.readInt(paramParcel, k);
          break;
        case 2:
          localDataItemParcelable = (DataItemParcelable)SafeParcelReader.createParcelable(paramParcel, k, DataItemParcelable.CREATOR);
          break;
        default:
          SafeParcelReader.skipUnknownField(paramParcel, k);
          break;
        }
      }
      // Stopping anywhere but exactly at the object's end means a field ran past it, so the read
      // fails.
      if (paramParcel.dataPosition() != i)
        throw new RuntimeException("parcel size exceeded. index = " + i + ", parcel = " + paramParcel);
      return new DataEventParcelable(j, localDataItemParcelable);
    }

    public DataEventParcelable[] newEventArray(int paramInt)
    {
      return new DataEventParcelable[paramInt];
    }

    @Override
    public Object createFromParcel(Parcel paramParcel)
    {
      return readEvent(paramParcel);
    }

    @Override
    public Object[] newArray(int paramInt)
    {
      return newEventArray(paramInt);
    }
  }
}
