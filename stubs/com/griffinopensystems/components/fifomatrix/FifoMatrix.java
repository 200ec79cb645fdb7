// Host stand-in: the host's FIFO matrix component, a bean holding named columns of FIFOs, one FIFO per row name.
package com.griffinopensystems.components.fifomatrix;

import com.griffinopensystems.design.AbstractGAppBean;

public abstract class FifoMatrix extends AbstractGAppBean {
    private static final long serialVersionUID = 1L;

    private FifoMatrixColumn[] columns = new FifoMatrixColumn[0];
    private String[] rowNames = new String[0];
    private boolean persistAcrossRestarts;

    public FifoMatrix() {
    }

    public FifoMatrixColumn[] getColumns() { return columns; }
    public String[] getRowNames() { return rowNames; }
    public boolean isPersistAcrossRestarts() { return persistAcrossRestarts; }
}
