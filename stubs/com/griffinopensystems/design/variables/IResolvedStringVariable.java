// Host stand-in: a live handle to a string variable.
package com.griffinopensystems.design.variables;

public interface IResolvedStringVariable {
    String getName();
    String getStringValue() throws Exception;
    void setStringValue(String value) throws Exception;
    int getStatus() throws Exception;
    void setStatus(int status) throws Exception;
    boolean isValid();
}
