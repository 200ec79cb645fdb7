// Host stand-in: an output port; firing it fires every input connected to it.
package com.griffinopensystems.design;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TriggerOutput implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String label;
    private final List<TriggerInput> connections = new ArrayList<>();

    public TriggerOutput(String label) {
        this.label = label;
    }

    public String getLabel() { return label; }

    public void connect(TriggerInput input) {
        connections.add(input);
    }

    public void processTrigger(GAppBean source, TriggerContext context) throws Exception {
        context.getFiredOutputs().add(source.getName() + "." + label);
        for (TriggerInput input : connections) {
            input.fire(context);
        }
    }
}
