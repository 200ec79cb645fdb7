// Host stand-in: a scalar variable, published by a bean or written by the plant side of the host.
package com.griffinopensystems.design;

import com.griffinopensystems.common.Data;
import com.griffinopensystems.design.variables.IResolvedNumberVariable;

public class NumberVariable extends DesignVariable implements IResolvedNumberVariable {
    private static final long serialVersionUID = 1L;
    private Data value;

    public NumberVariable(GAppBean owner, String name, String description, double initialValue) {
        super(owner, name, description);
        value = new Data(initialValue);
    }

    public double getDoubleValue() { return value.getDoubleValue(); }
    public void setDoubleValue(double val) { setNumberValue(new Data(val)); }
    public void setIntValue(int val) { setNumberValue(new Data(val)); }

    @Override
    public Data getNumberValue() { return value; }
    @Override
    public void setNumberValue(Data newValue) {
        Data old = value;
        value = newValue;
        changed(old, newValue);
    }
    @Override
    public int getStatus() { return value.getStatus(); }
    @Override
    public void setStatus(int status) { setNumberValue(new Data(System.currentTimeMillis(), value.getDoubleValue(), status)); }
    @Override
    public boolean isValid() { return true; }
}
