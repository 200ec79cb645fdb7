// Host stand-in: the host's read-only array view of one FIFO matrix column, its rows' averages (kind 0) or newest values (kind 1).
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
        throw new Exception(name + " is read-only");
    }

    @Override
    public String getName() { return name; }
    @Override
    public int getArraySize() { return matrix.getRowNames().length; }
    @Override
    public boolean isValid() { return true; }
}
