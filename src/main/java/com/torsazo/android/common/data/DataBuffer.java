package com.torsazo.android.common.data;

import com.torsazo.android.common.api.Releasable;
import com.torsazo.android.wearable.internal.DataHolder;

import java.util.Iterator;
import java.util.List;

/**
 * Buffer of items backed by a {@link DataHolder}. Releasing it does nothing.
 * 
 * @param <T> Generics type of buffer.
 */
public class DataBuffer<T> implements Releasable, Iterable<T> {
    /**
     * Never assigned in this class. A subclass must fill it before get, getCount or iteration, or
     * they throw NullPointerException.
     */
    protected List mItems;
    protected DataHolder mHolder;

    protected DataBuffer(DataHolder holder) {
        mHolder = holder;
    }

    /**
     * Returns the item at the given index.
     * @param index the index of the item
     * @return the item at that index
     */
    @SuppressWarnings("unchecked")
    public T get(int index) {
        // The cast is unchecked. A wrong element type shows up as ClassCastException where the
        // caller uses the result, not here.
        return (T) mItems.get(index);
    }

    @Override
    public void release() {
        // DO NOTHING
    }

    /**
     * Tells how many rows are stored in this buffer.
     * @return The number of rows.
     */
    public int getCount() {
        return mItems.size();
    }

    /**
     * Same as {@link #release()}.
     */
    public void close() {
        release();
    }

    /**
     * Returns {@link DataBufferIterator} that iterates through this data buffer.
     */
    @Override
    public Iterator<T> iterator() {
        // Each call returns a new iterator that starts before the first item.
        return new DataBufferIterator<T>(this);
    }
}
