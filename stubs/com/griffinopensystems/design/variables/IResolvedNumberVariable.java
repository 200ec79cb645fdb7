// Host stand-in: a live handle to a number variable.
package com.griffinopensystems.design.variables;

import com.griffinopensystems.common.Data;

public interface IResolvedNumberVariable {
    String getName();
    Data getNumberValue() throws Exception;
    void setNumberValue(Data value) throws Exception;
    int getStatus() throws Exception;
    void setStatus(int status) throws Exception;
    boolean isValid();
}
