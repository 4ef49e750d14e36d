/*
 * Holds one connection's version code, name, address, type, role and enabled flag, all fixed at
 * construction. Equality and hashing both use all six fields, so two instances that match field by
 * field are equal and hash alike. writeToParcel sends the same six fields in a fixed order.
 */
package com.torsazo.android.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.torsazo.android.common.internal.safeparcel.SafeParcelable;

import java.util.Arrays;

public class ConnectionConfiguration
  implements SafeParcelable
{
  public static final Parcelable.Creator CREATOR = new ConnectionConfigurationCreator();
  final int mVersionCode;
  private final boolean m_fEnabled;
  private final String m_strAddress;
  private final String m_strName;
  private final int role;
  private final int type;

  ConnectionConfiguration(int versionCode, String name, String address, int type, int role, boolean enabled)
  {
    this.mVersionCode = versionCode;
    this.m_strName = name;
    this.m_strAddress = address;
    this.type = type;
    this.role = role;
    this.m_fEnabled = enabled;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public boolean equals(Object paramObject)
  {
    boolean result = false;
    if (paramObject instanceof ConnectionConfiguration)
    {
      ConnectionConfiguration other = (ConnectionConfiguration)paramObject;
      // Names and addresses are compared with equals, so equal text held in separate String
      // objects still counts as a match.
      if (other.mVersionCode == this.mVersionCode && other.m_strName.equals(this.m_strName)
          && other.m_strAddress.equals(this.m_strAddress) && other.type == this.type
          && other.role == this.role && other.m_fEnabled == this.m_fEnabled)
        result = true;
    }
    return result;
  }

  @Override
  public int hashCode()
  {
    // Boxes the same six fields that equals checks into one array so Arrays.hashCode mixes them
    // all, which keeps hashCode consistent with equals.
    Object[] arrayOfObject = new Object[6];
    arrayOfObject[0] = Integer.valueOf(this.mVersionCode);
    arrayOfObject[1] = this.m_strName;
    arrayOfObject[2] = this.m_strAddress;
    arrayOfObject[3] = Integer.valueOf(this.type);
    arrayOfObject[4] = Integer.valueOf(this.role);
    arrayOfObject[5] = Boolean.valueOf(this.m_fEnabled);
    return Arrays.hashCode(arrayOfObject);
  }

  @Override
  public String toString()
  {
    // The version code is left out of this text.
    return "ConnectionConfiguration[ mName=" + this.m_strName + ", mAddress=" + this.m_strAddress + ", mType=" + this.type + ", mRole=" + this.role + ", mEnabled=" + this.m_fEnabled + "]";
  }

  @Override
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    // Fields go out as version, name, address, type, role, then enabled; a reader of this layout
    // must take them back in this order.
    paramParcel.writeInt(this.mVersionCode);
    paramParcel.writeString(this.m_strName);
    paramParcel.writeString(this.m_strAddress);
    paramParcel.writeInt(this.type);
    paramParcel.writeInt(this.role);
    // The flag travels as an int: 1 for true, 0 for false.
    paramParcel.writeInt(this.m_fEnabled ? 1 : 0);
  }
}
