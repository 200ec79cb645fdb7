// Host stand-in: the property panel the designer shows for a bean, in a dialog. The designer
// sets the bean, then calls initializeCustomizer; OK calls commitChanges.
package com.griffinopensystems.design.gui;

import com.griffinopensystems.design.GAppBean;
import javax.swing.JPanel;

public abstract class GAppBeanCustomizer extends JPanel {
    private static final long serialVersionUID = 1L;

    protected GAppBean bean;

    public GAppBeanCustomizer() {
    }

    public GAppBean getBean() { return bean; }

    public void setBean(GAppBean bean) {
        this.bean = bean;
        initializeCustomizer();
    }

    protected abstract void initializeCustomizer();

    public abstract boolean commitChanges();
}
