// Host stand-in: an array variable, published by a bean or written by the plant side of the host.
package com.griffinopensystems.design;

import com.griffinopensystems.common.Data;
import com.griffinopensystems.design.variables.IResolvedNumberArrayVariable;

public class NumberArrayVariable extends DesignVariable implements IResolvedNumberArrayVariable {
    private static final long serialVersionUID = 1L;
    private Data[] data;

    public NumberArrayVariable(GAppBean owner, String name, String description, double[] initial) {
        super(owner, name, description);
        data = new Data[initial.length];
        for (int i = 0; i < initial.length; i++) data[i] = new Data(initial[i]);
    }

    public Data[] getData() { return data; }
    public void setData(Data[] values) {
        Data[] old = data;
        data = values;
        changed(old, values);
    }

    @Override
    public Data[] getNumberArray() { return data; }
    @Override
    public void setNumberArray(Data[] value) { setData(value); }
    @Override
    public int getArraySize() { return data.length; }
    @Override
    public boolean isValid() { return true; }
}
