package com.torsazo.android.common.data;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator of {@link DataBuffer}.
 * 
 * @param <T> Generics type of {@link DataBuffer}.
 */
public class DataBufferIterator<T> implements Iterator<T> {
    protected final DataBuffer<T> buffer;

    protected int position;

    public DataBufferIterator(DataBuffer<T> buffer) {
        this.buffer = buffer;
        // -1 means before the first item. next() pre-increments, so the first call returns index
        // 0.
        position = -1;
    }

    /**
     * Check the next item that can be get. Return True if exists the next item,
     * otherwise False.
     */
    @Override
    public boolean hasNext() {
        // Rereads getCount on every call. With 3 items it is true at positions -1, 0 and 1 and
        // false at 2. An empty buffer gives -1 < -1, which is false.
        return position < buffer.getCount() - 1;
    }

    /**
     * Move the position to next and return the next item.
     * 
     * @throws NoSuchElementException If there is no next item.
     */
    @Override
    public T next() {
        if (hasNext()) {
            return buffer.get(++position);
        } else {
            throw new NoSuchElementException("no next element, index = " + position);
        }
    }

    /**
     * Unsupported operation.
     */
    @Override
    public void remove() {
        throw new UnsupportedOperationException("unsupported.");
    }
}
