// Host stand-in: a handle to a running application.
package com.griffinopensystems.design.runtime;

public interface IAppRemoteInterface {
    Object remoteFunctionCall(String componentName, String methodName, Object[] args) throws Exception;
}
