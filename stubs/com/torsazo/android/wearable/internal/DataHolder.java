// Stand-in for the wearable SDK's DataHolder: the backing store a DataBuffer is made over; the
// in-process data layer keeps its items in the buffer itself.
package com.torsazo.android.wearable.internal;

/**
 * Empty here, while the SDK's DataHolder holds rows of data in cursor windows.
 */
public class DataHolder {
}
