// Host stand-in: a component instance placed in a design.
package com.griffinopensystems.design;

import java.io.Serializable;

public class DesignComponent implements Serializable {
    private static final long serialVersionUID = 1L;
    private final AbstractGAppBean bean;

    DesignComponent(AbstractGAppBean bean) {
        this.bean = bean;
    }

    public String getName() { return bean.getName(); }
    public GAppBean getGAppBean() { return bean; }
}
