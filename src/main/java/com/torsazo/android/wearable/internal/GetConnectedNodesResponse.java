/*
 * Carries a list of connected nodes across a Parcel as an array of NodeHolder objects. Reading
 * wraps each holder in a ConnectedNode tied to this response. Writing builds a fresh NodeHolder
 * from each node's id, display name and type.
 */
package com.torsazo.android.wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.torsazo.android.common.internal.safeparcel.SafeParcelable;
import com.torsazo.android.wearable.NodeInfo;

import java.util.ArrayList;
import java.util.List;

public class GetConnectedNodesResponse
  implements SafeParcelable
{
  public static final Parcelable.Creator CREATOR = new GetConnectedNodesResponseCreator();
  private List nodes;

  public GetConnectedNodesResponse(Parcel paramParcel)
  {
    // NodeHolder's class loader is passed so the array elements can be rebuilt as that class, and
    // each element is then cast to NodeHolder.
    Parcelable[] arrayOfParcelable = paramParcel.readParcelableArray(NodeHolder.class.getClassLoader());
    this.nodes = new ArrayList(arrayOfParcelable.length);
    for (int i = 0; i < arrayOfParcelable.length; i++)
    {
      NodeHolder localNodeHolder = (NodeHolder)arrayOfParcelable[i];
      this.nodes.add(new ConnectedNode(this, localNodeHolder));
    }
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    NodeHolder[] arrayOfNodeHolder = new NodeHolder[this.nodes.size()];
    // Each list element is cast to NodeInfo, so the list must hold only NodeInfo objects.
    for (int i = 0; i < this.nodes.size(); i++)
      arrayOfNodeHolder[i] = new NodeHolder(((NodeInfo)this.nodes.get(i)).getId(), ((NodeInfo)this.nodes.get(i)).getDisplayName(), ((NodeInfo)this.nodes.get(i)).getType());
    paramParcel.writeParcelableArray(arrayOfNodeHolder, 0);
  }
}
