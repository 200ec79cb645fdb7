// Host stand-in: the host's FIFO of samples, newest at index 0 (-99999 marks a bad or empty slot, timestamp 0 an empty one), with its statistics.
package com.griffinopensystems.components.fifomatrix;

import com.griffinopensystems.common.Data;
import java.io.Serializable;
import java.util.Arrays;

public class FifoData implements Serializable {
    private static final long serialVersionUID = 1L;
    static final double EMPTY = -99999;

    protected int size;
    protected double[] data;
    protected long[] timestamps;
    protected double min;
    protected double max;
    protected double average;
    protected double slope;

    public FifoData(int size) {
        setSize(size);
    }

    public FifoData(FifoData from) {
        this(from.getSize());
        copyData(from);
    }

    public int getSize() { return size; }

    /** Keeps the newest samples that fit; new slots are empty. */
    public void setSize(int size) {
        double[] newData = new double[size];
        long[] newTimestamps = new long[size];
        Arrays.fill(newData, EMPTY);
        int kept = data == null ? 0 : Math.min(size, data.length);
        if (kept > 0) {
            System.arraycopy(data, 0, newData, 0, kept);
            System.arraycopy(timestamps, 0, newTimestamps, 0, kept);
        }
        this.size = size;
        data = newData;
        timestamps = newTimestamps;
    }

    public double[] getData() { return data; }

    public void push(Data value) {
        System.arraycopy(data, 0, data, 1, data.length - 1);
        System.arraycopy(timestamps, 0, timestamps, 1, timestamps.length - 1);
        data[0] = value.isBad() ? EMPTY : value.getDoubleValue();
        timestamps[0] = System.currentTimeMillis();
    }

    /** Average, min, max and slope (per second, newest against oldest) of the good samples. */
    public void updateStats() {
        double sum = 0;
        int n = 0, newest = -1, oldest = -1;
        min = Double.MAX_VALUE;
        max = -Double.MAX_VALUE;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == EMPTY) continue;
            sum += data[i];
            min = Math.min(min, data[i]);
            max = Math.max(max, data[i]);
            if (newest < 0) newest = i;
            oldest = i;
            n++;
        }
        if (n > 0) average = sum / n;
        if (oldest > newest && timestamps[newest] != timestamps[oldest]) {
            slope = (data[newest] - data[oldest]) * 1000.0 / (timestamps[newest] - timestamps[oldest]);
        }
    }

    public Data getAverage() { return stat(average); }
    public Data getMin() { return stat(min); }
    public Data getMax() { return stat(max); }
    public Data getSlope() { return stat(slope); }

    public Data getLastValue() {
        if (data.length == 0) return new Data(0, EMPTY, Data.BAD);
        return new Data(timestamps[0], data[0], data[0] == EMPTY ? Data.BAD : 0);
    }

    /** Takes over the other FIFO's newest samples (as many as fit) and its statistics. */
    public void copyData(FifoData from) {
        Arrays.fill(data, EMPTY);
        Arrays.fill(timestamps, 0);
        int n = Math.min(data.length, from.data.length);
        System.arraycopy(from.data, 0, data, 0, n);
        System.arraycopy(from.timestamps, 0, timestamps, 0, n);
        min = from.min;
        max = from.max;
        average = from.average;
        slope = from.slope;
    }

    private Data stat(double value) {
        return new Data(System.currentTimeMillis(), value, 0);
    }
}
