// Host stand-in: the host's FIFO matrix column, a named column holding one FIFO per row.
package com.griffinopensystems.components.fifomatrix;

import com.griffinopensystems.common.Data;
import java.io.Serializable;

public class FifoMatrixColumn implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String name;
    private FifoData[] fifos;

    public FifoMatrixColumn() {
    }

    public String getName() { return name; }
    public FifoData[] getFifos() { return fifos; }
    public void setFifos(FifoData[] fifos) { this.fifos = fifos; }

    /** Average of each row's FIFO. */
    public Data[] getAverages() {
        FifoData[] rows = getFifos();
        Data[] values = new Data[rows == null ? 0 : rows.length];
        for (int i = 0; i < values.length; i++) values[i] = rows[i].getAverage();
        return values;
    }

    /** Pushes one value into each row's FIFO; values beyond the rows are ignored. */
    public void pushData(Data[] values) {
        for (int i = 0; i < values.length && i < getFifos().length; i++) getFifos()[i].push(values[i]);
    }

    /** Newest sample of each row's FIFO. */
    public Data[] getLastValues() {
        FifoData[] rows = getFifos();
        Data[] values = new Data[rows == null ? 0 : rows.length];
        for (int i = 0; i < values.length; i++) values[i] = rows[i].getLastValue();
        return values;
    }
}
