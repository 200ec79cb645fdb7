// Host stand-in: an input port; firing it calls the owner's named method with the context.
package com.griffinopensystems.design;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

public class TriggerInput implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String label;
    private final GAppBean owner;
    private final String methodName;

    public TriggerInput(String label, GAppBean owner, String methodName) {
        this.label = label;
        this.owner = owner;
        this.methodName = methodName;
    }

    public String getLabel() { return label; }

    public void fire(TriggerContext context) throws Exception {
        try {
            owner.getClass().getMethod(methodName, TriggerContext.class).invoke(owner, context);
        } catch (InvocationTargetException ex) {
            throw ex.getCause() instanceof Exception cause ? cause : ex;
        }
    }
}
