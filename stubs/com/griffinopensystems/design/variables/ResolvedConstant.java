// Host stand-in: a read-only handle that always gives the same number.
package com.griffinopensystems.design.variables;

import com.griffinopensystems.common.Data;

public class ResolvedConstant implements IResolvedNumberVariable {
    private final double value;

    public ResolvedConstant(double value) {
        this.value = value;
    }

    @Override
    public String getName() { return Double.toString(value); }
    @Override
    public Data getNumberValue() { return new Data(value); }
    @Override
    public void setNumberValue(Data value) throws Exception { throw new Exception("A constant cannot be written"); }
    @Override
    public int getStatus() { return 0; }
    @Override
    public void setStatus(int status) throws Exception { throw new Exception("A constant cannot be written"); }
    @Override
    public boolean isValid() { return true; }
}
