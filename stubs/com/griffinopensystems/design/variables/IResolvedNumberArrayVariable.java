// Host stand-in: a live handle to a number array variable.
package com.griffinopensystems.design.variables;

import com.griffinopensystems.common.Data;

public interface IResolvedNumberArrayVariable {
    Data[] getNumberArray() throws Exception;
    void setNumberArray(Data[] value) throws Exception;
    String getName();
    int getArraySize();
    boolean isValid();
}
