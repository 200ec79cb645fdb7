// Host stand-in: an output port; firing it records the output in the trigger's context.
package com.griffinopensystems.design;

import java.io.Serializable;

public class TriggerOutput implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String label;

    public TriggerOutput(String label) {
        this.label = label;
    }

    public void processTrigger(GAppBean source, TriggerContext context) throws Exception {
        context.getFiredOutputs().add(source.getName() + "." + label);
    }
}
