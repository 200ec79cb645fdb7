/*
 * Resolves a single number from a moving-average FIFO matrix. The column, the row and, for some
 * types, a position inside the FIFO come from other resolved variables, and they are read again on
 * every call. So the chosen cell follows those variables as they change. The variable type picks
 * the statistic returned: average, last value, min, max, slope, a raw FIFO sample or a
 * moving-average sample. Writing pushes a new sample into the selected FIFO and flags the matrix
 * as modified. The one exception is the moving-average type, which ignores writes.
 */
package com.lorletro.hsm.griffincomponents.fifomatrixmovavg;

import com.griffinopensystems.common.Data;
import com.griffinopensystems.design.variables.IResolvedNumberVariable;

public class ResolvedFifoDataVariableMovAvg implements IResolvedNumberVariable {

    String variableName;
    FifoMatrixMovAvg fifoMatrix;
    /**
     * Chosen at construction and never changed, so a given instance always returns the same kind
     * of statistic.
     */
    FifoMatrixMovAvg.VariableType type;
    IResolvedNumberVariable columnIndexVariable;
    IResolvedNumberVariable rowIndexVariable;
    /**
     * Read only by the Fifo and MovingAverage cases, where it picks an element inside the selected
     * FIFO. Writes ignore it.
     */
    IResolvedNumberVariable fifoIndexVariable;
    
    public ResolvedFifoDataVariableMovAvg(FifoMatrixMovAvg fifoMatrix, String variable, FifoMatrixMovAvg.VariableType type, IResolvedNumberVariable columnIndexVariable, IResolvedNumberVariable rowIndexVariable, IResolvedNumberVariable fifoIndexVariable) {
        this.fifoMatrix = fifoMatrix;
        this.variableName = variable;
        this.type = type;
        this.columnIndexVariable = columnIndexVariable;
        this.rowIndexVariable = rowIndexVariable;
        this.fifoIndexVariable = fifoIndexVariable;
    }

    @Override
    public Data getNumberValue() throws Exception {
        // The indices are declared outside the switch because each case assigns them on its own.
        int col = 0;
        int row = 0;

        // A null type makes this switch throw NullPointerException before any index is read.
        switch (type) {
            case Average:
                col = columnIndexVariable.getNumberValue().getIntValue();
                row = rowIndexVariable.getNumberValue().getIntValue();
                // Both checks are half-open ranges. For example, with 3 columns, col 1 passes. If
                // that column holds 4 FIFOs, row 2 passes and the result comes from
                // columns[1].getFifos()[2]. A col of 3 or a row of -1 throws instead.
                if (col >= 0 && col < fifoMatrix.columns.length) {
                    if (row >= 0 && row < fifoMatrix.columns[col].getFifos().length) {
                        // The Data object comes straight from the FIFO, so its timestamp and
                        // status are whatever the FIFO set.
                        return fifoMatrix.columns[col].getFifos()[row].getAverage();
                    } else {
                        throw new Exception("FIFO row index " + row + " out of range for " + fifoMatrix.columns[0].getFifos().length + " rows FIFO Matrix " + fifoMatrix.getName());
                    }
                } else {
                    throw new Exception("FIFO column index " + col + " out of range for " + fifoMatrix.columns.length + " columns FIFO Matrix " + fifoMatrix.getName());
                }
            case Value:
                col = columnIndexVariable.getNumberValue().getIntValue();
                row = rowIndexVariable.getNumberValue().getIntValue();
                if (col >= 0 && col < fifoMatrix.columns.length) {
                    if (row >= 0 && row < fifoMatrix.columns[col].getFifos().length) {
                        // Value returns the FIFO's last value, not an element chosen by
                        // fifoIndexVariable.
                        return fifoMatrix.columns[col].getFifos()[row].getLastValue();
                    } else {
                        throw new Exception("FIFO row index " + row + " out of range for " + fifoMatrix.columns[0].getFifos().length + " rows FIFO Matrix " + fifoMatrix.getName());
                    }
                } else {
                    throw new Exception("FIFO column index " + col + " out of range for " + fifoMatrix.columns.length + " columns FIFO Matrix " + fifoMatrix.getName());
                }
            case Min:
                col = columnIndexVariable.getNumberValue().getIntValue();
                row = rowIndexVariable.getNumberValue().getIntValue();
                if (col >= 0 && col < fifoMatrix.columns.length) {
                    if (row >= 0 && row < fifoMatrix.columns[col].getFifos().length) {
                        return fifoMatrix.columns[col].getFifos()[row].getMin();
                    } else {
                        throw new Exception("FIFO row index " + row + " out of range for " + fifoMatrix.columns[0].getFifos().length + " rows FIFO Matrix " + fifoMatrix.getName());
                    }
                } else {
                    throw new Exception("FIFO column index " + col + " out of range for " + fifoMatrix.columns.length + " columns FIFO Matrix " + fifoMatrix.getName());
                }
            case Max:
                col = columnIndexVariable.getNumberValue().getIntValue();
                row = rowIndexVariable.getNumberValue().getIntValue();
                if (col >= 0 && col < fifoMatrix.columns.length) {
                    if (row >= 0 && row < fifoMatrix.columns[col].getFifos().length) {
                        return fifoMatrix.columns[col].getFifos()[row].getMax();
                    } else {
                        throw new Exception("FIFO row index " + row + " out of range for " + fifoMatrix.columns[0].getFifos().length + " rows FIFO Matrix " + fifoMatrix.getName());
                    }
                } else {
                    throw new Exception("FIFO column index " + col + " out of range for " + fifoMatrix.columns.length + " columns FIFO Matrix " + fifoMatrix.getName());
                }
            case Slope:
                col = columnIndexVariable.getNumberValue().getIntValue();
                row = rowIndexVariable.getNumberValue().getIntValue();
                if (col >= 0 && col < fifoMatrix.columns.length) {
                    if (row >= 0 && row < fifoMatrix.columns[col].getFifos().length) {
                        return fifoMatrix.columns[col].getFifos()[row].getSlope();
                    } else {
                        throw new Exception("FIFO row index " + row + " out of range for " + fifoMatrix.columns[0].getFifos().length + " rows FIFO Matrix " + fifoMatrix.getName());
                    }
                } else {
                    throw new Exception("FIFO column index " + col + " out of range for " + fifoMatrix.columns.length + " columns FIFO Matrix " + fifoMatrix.getName());
                }
            case Fifo:
                col = columnIndexVariable.getNumberValue().getIntValue();
                row = rowIndexVariable.getNumberValue().getIntValue();
                if (col >= 0 && col < fifoMatrix.columns.length) {
                    if (row >= 0 && row < fifoMatrix.columns[col].getFifos().length) {
                    	// The FIFO is chosen only after both matrix indices pass. Only then is the
                    	// third index read, so a bad column or row is reported before a bad FIFO
                    	// index.
                    	FifoDataMovAvg fifo = fifoMatrix.columns[col].getFifos()[row];
                        int fifoIndex = fifoIndexVariable.getNumberValue().getIntValue();
                        // The FIFO index is checked against the length of the raw data array. For
                        // example, with 10 samples, index 9 is valid and index 10 throws.
                        if (fifoIndex >= 0 && fifoIndex < fifo.getData().length) {
                            // A new Data is built for each read. It is stamped with the current
                            // wall-clock time, not the sample's own time. A stored value equal to
                            // -99999.0 gets status Data.BAD, and any other value gets status 0.
                            return new Data(
                                    System.currentTimeMillis(),
                                    fifo.getData()[fifoIndex],
                                    (fifo.getData()[fifoIndex] == -99999.0) ? Data.BAD : 0
                            );
                        } else {
                            throw new Exception("FIFO index " + fifoIndex + " out of range for FIFO length " + fifo.getData().length);
                        }
                    } else {
                        throw new Exception("FIFO row index " + row + " out of range for " + fifoMatrix.columns[0].getFifos().length + " rows FIFO Matrix " + fifoMatrix.getName());
                    }
                } else {
                    throw new Exception("FIFO column index " + col + " out of range for " + fifoMatrix.columns.length + " columns FIFO Matrix " + fifoMatrix.getName());
                }
            case MovingAverage:
                col = columnIndexVariable.getNumberValue().getIntValue();
                row = rowIndexVariable.getNumberValue().getIntValue();
                if (col >= 0 && col < fifoMatrix.columns.length) {
                    if (row >= 0 && row < fifoMatrix.columns[col].getFifos().length) {
                    	FifoDataMovAvg fifo = fifoMatrix.columns[col].getFifos()[row];
                        int fifoIndex = fifoIndexVariable.getNumberValue().getIntValue();
                        if (fifoIndex >= 0 && fifoIndex < fifo.getData().length) {
                            // Same construction as the Fifo case, but the value and the BAD check
                            // come from the moving-averages array at the same index.
                            return new Data(
                                    System.currentTimeMillis(),
                                    fifo.getMovingAverages()[fifoIndex],
                                    (fifo.getMovingAverages()[fifoIndex] == -99999.0) ? Data.BAD : 0
                            );
                        } else {
                            throw new Exception("FIFO index " + fifoIndex + " out of range for FIFO length " + fifo.getData().length);
                        }
                    } else {
                        throw new Exception("FIFO row index " + row + " out of range for " + fifoMatrix.columns[0].getFifos().length + " rows FIFO Matrix " + fifoMatrix.getName());
                    }
                } else {
                    throw new Exception("FIFO column index " + col + " out of range for " + fifoMatrix.columns.length + " columns FIFO Matrix " + fifoMatrix.getName());
                }
        }
        // Reached only when the type matches none of the cases above.
        return null;
    }

    @Override
    public void setNumberValue(Data value) throws Exception {
    	if (type==FifoMatrixMovAvg.VariableType.MovingAverage) {
    		// Moving averages cannot be written; ignore the value.
    		return;
    	}
        // Every type except MovingAverage, including Average, Min, Max and Slope, ends up pushing
        // into the selected FIFO. fifoIndexVariable plays no part in a write.
        int col = columnIndexVariable.getNumberValue().getIntValue();
        int row = rowIndexVariable.getNumberValue().getIntValue();

        if (col >= 0 && col < fifoMatrix.columns.length) {
            if (row >= 0 && row < fifoMatrix.columns[col].getFifos().length) {
            	FifoDataMovAvg fifo = fifoMatrix.columns[col].getFifos()[row];
                // The sample is pushed into the FIFO as given. The matrix is flagged only after
                // the push returns, so a push that throws leaves the flag unchanged.
                fifo.push(value);
                fifoMatrix.setValueModified(true);
            } else {
                throw new Exception("FIFO row index " + row + " out of range for " + fifoMatrix.columns[0].getFifos().length + " rows FIFO Matrix " + fifoMatrix.getName());
            }
        } else {
            throw new Exception("FIFO column index " + col + " out of range for " + fifoMatrix.columns.length + " columns FIFO Matrix " + fifoMatrix.getName());
        }
    }

    @Override
    public String getName() {
        return variableName;
    }

    @Override
    public int getStatus() throws Exception {
        // Status is found by doing a full read, so it raises the same out-of-range exceptions as
        // getNumberValue. For Fifo and MovingAverage it reflects the -99999.0 rule.
        return getNumberValue().getStatus();
    }

    @Override
    public void setStatus(int status) throws Exception {
        // Status always comes from the underlying data and cannot be overridden here.
        throw new UnsupportedOperationException("Cannot set status on Fifo moving average.");
    }

    @Override
    public boolean isValid() {
        return true;
    }


}
