// Host stand-in: base of the variables a bean publishes, visible as <bean>.<name>.
package com.griffinopensystems.design;

import java.io.Serializable;

public abstract class DesignVariable implements Serializable {
    private static final long serialVersionUID = 1L;

    protected final GAppBean owner;
    protected final String name;
    protected final String description;

    protected DesignVariable(GAppBean owner, String name, String description) {
        this.owner = owner;
        this.name = name;
        this.description = description;
    }

    public String getName() { return name; }

    /** Tells the owner's design that the value changed, as the runtime data shows it. */
    protected void changed(Object oldValue, Object newValue) {
        Design design = owner instanceof AbstractGAppBean ? ((AbstractGAppBean) owner).getDesign() : null;
        if (design != null) design.variableChanged(owner.getName() + "." + name, oldValue, newValue);
    }
}
