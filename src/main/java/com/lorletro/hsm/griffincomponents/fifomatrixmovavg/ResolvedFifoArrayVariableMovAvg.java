/*
 * Exposes one row of a FIFO matrix column as a read-only number array of moving averages. The
 * constructor picks that row's FIFO once, by name, and each read asks it for its current
 * moving-average data. Writes are rejected.
 */
package com.lorletro.hsm.griffincomponents.fifomatrixmovavg;

import com.griffinopensystems.common.Data;
import com.griffinopensystems.components.fifomatrix.FifoMatrix;
import com.griffinopensystems.components.fifomatrix.FifoMatrixColumn;
import com.griffinopensystems.design.variables.IResolvedNumberArrayVariable;

public class ResolvedFifoArrayVariableMovAvg implements IResolvedNumberArrayVariable {

    String variableName;
    FifoMatrix fifoMatrix;
    FifoMatrixColumn fifoColumn;

    FifoDataMovAvg fifo;

    public ResolvedFifoArrayVariableMovAvg(FifoMatrix fifoMatrix, String variable, FifoMatrixMovAvgColumn column, String row) {
        this.fifoMatrix = fifoMatrix;
        this.variableName = variable;
        fifoColumn = column;
        // Row names match case-insensitively and the last match wins. If no name matches,
        // fifo stays null and getNumberArray returns null.
        for (int i = 0; i < fifoMatrix.getRowNames().length; i++) {
            if (fifoMatrix.getRowNames()[i].equalsIgnoreCase(row)) {
                this.fifo = column.getFifos()[i];
            }
        }
    }

    @Override
    public Data[] getNumberArray() throws Exception {
        return fifo == null ? null : fifo.getMovingAveragesData();
    }

    @Override
    public void setNumberArray(Data[] value) throws Exception {
        throw new UnsupportedOperationException("Operation not supported on a FIFO Matrix.");
    }

    @Override
    public String getName() {
        return variableName;
    }

    @Override
    public int getArraySize() {
        // The size is the length of the FIFO's raw data array, taken fresh on each call, so it
        // changes if that array is replaced. If no row matched, the size is 0.
        return fifo == null ? 0 : fifo.getData().length;
    }

    @Override
    public boolean isValid() {
        // The variable reports itself valid even when no row matched and reads return null.
        return true;
    }

}
