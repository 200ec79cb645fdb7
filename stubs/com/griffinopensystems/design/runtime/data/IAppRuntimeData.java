// Host stand-in: live variable values by full name, handed to runtime views.
package com.griffinopensystems.design.runtime.data;

import java.beans.PropertyChangeListener;

public interface IAppRuntimeData {
    void addPropertyChangeListener(PropertyChangeListener listener);
    Double getDoubleValue(String fullName);
    double[] getDoubleArrayValue(String fullName);
    boolean hasDoubleValue(String fullName);
}
