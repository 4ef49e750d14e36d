// Stand-in for the wearable SDK's DataEvent: a data item changed or deleted.
package com.torsazo.android.wearable;

public interface DataEvent {
    int TYPE_CHANGED = 1;
    int TYPE_DELETED = 2;

    int getType();

    DataItem getDataItem();
}
