// Stand-in for the wearable SDK's DataEvent as its parcel (internal/DataEventParcelable) implements
// it: a DataEvent that can hand out its prepared event.
package com.torsazo.android.wearable;

public interface DataEvent2 extends DataEvent {
    Object getEvent();
}
