package com.torsazo.android.common;

/**
 * @Description Common exception of Torsazo API.
 */
public class TorsazoException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public TorsazoException() {
    }

    public TorsazoException(String detailMessage) {
        super(detailMessage);
    }
}
