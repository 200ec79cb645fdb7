// Host stand-in: the host platform's numeric sample (value, timestamp, status), written from this project's call sites.
package com.griffinopensystems.common;

import java.io.Serializable;

public class Data implements Serializable {
    private static final long serialVersionUID = 1L;
    /** Status of a bad sample, as the callers use it. */
    public static final int BAD = 2;

    private final long timestamp;
    private final double value;
    private final int status;

    public Data(double value) {
        this(System.currentTimeMillis(), value, 0);
    }

    public Data(long timestamp, double value, int status) {
        this.timestamp = timestamp;
        this.value = value;
        this.status = status;
    }

    public double getDoubleValue() { return value; }
    public int getIntValue() { return (int) value; }
    public long getLongValue() { return (long) value; }
    public boolean getDigtialValue() { return value != 0; }
    public boolean isBad() { return status == BAD; }
    public int getStatus() { return status; }

    @Override
    public String toString() { return isBad() ? "bad" : Double.toString(value); }
}
