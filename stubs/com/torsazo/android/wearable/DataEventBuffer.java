// Stand-in for the wearable SDK's DataEventBuffer: the data events one listener call delivers.
package com.torsazo.android.wearable;

import com.torsazo.android.common.data.DataBuffer;
import com.torsazo.android.wearable.internal.DataHolder;

import java.util.List;

public class DataEventBuffer extends DataBuffer<DataEvent> {
    public DataEventBuffer(List<? extends DataEvent> events) {
        super(new DataHolder());
        mItems = events;
    }
}
