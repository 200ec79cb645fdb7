// Host stand-in: the host's array view of one FIFO matrix column, its rows' averages (kind 0, read-only) or newest values (kind 1, where a write pushes one sample per row).
package com.griffinopensystems.components.fifomatrix;

import com.griffinopensystems.common.Data;
import com.griffinopensystems.design.variables.IResolvedNumberArrayVariable;

public class ResolvedFifoArrayVariable implements IResolvedNumberArrayVariable {
    private final FifoMatrix matrix;
    private final String name;
    private final int kind;
    private final FifoMatrixColumn column;

    public ResolvedFifoArrayVariable(FifoMatrix matrix, String name, int kind, FifoMatrixColumn column) {
        this.matrix = matrix;
        this.name = name;
        this.kind = kind;
        this.column = column;
    }

    @Override
    public Data[] getNumberArray() {
        return kind == 0 ? column.getAverages() : column.getLastValues();
    }

    @Override
    public void setNumberArray(Data[] value) throws Exception {
        if (kind == 0) throw new Exception(name + " is read-only");
        column.pushData(value);
    }

    @Override
    public String getName() { return name; }
    @Override
    public int getArraySize() { return matrix.getRowNames().length; }
    @Override
    public boolean isValid() { return true; }
}
