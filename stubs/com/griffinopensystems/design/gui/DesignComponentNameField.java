// Host stand-in: the designer's field for picking a component of the design, offering the
// components of the given types other than the bean being edited.
package com.griffinopensystems.design.gui;

import com.griffinopensystems.design.Design;
import com.griffinopensystems.design.DesignComponent;
import com.griffinopensystems.design.GAppBean;
import java.awt.BorderLayout;
import java.util.Arrays;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class DesignComponentNameField extends JPanel {
    private static final long serialVersionUID = 1L;

    private final JComboBox<String> combo = new JComboBox<>();
    private Class<?>[] componentTypes = new Class<?>[0];
    private transient Design design;
    private transient GAppBean callingBean;

    public DesignComponentNameField() {
        super(new BorderLayout());
        combo.setEditable(true);
        add(combo, BorderLayout.CENTER);
    }

    public void setComponentTypes(Class<?>[] types) { componentTypes = types; fill(); }
    public void setDesign(Design design) { this.design = design; fill(); }
    public void setCallingBean(GAppBean bean) { callingBean = bean; fill(); }
    public void setComponentName(String name) { combo.setSelectedItem(name); }

    public String getComponentName() {
        Object selected = combo.getEditor().getItem();
        return selected == null ? "" : selected.toString().trim();
    }

    private void fill() {
        Object selected = combo.getSelectedItem();
        combo.removeAllItems();
        if (design != null) {
            for (DesignComponent component : design.getComponents()) {
                GAppBean bean = component.getGAppBean();
                if (bean != callingBean && Arrays.stream(componentTypes).anyMatch(t -> t.isInstance(bean))) {
                    combo.addItem(component.getName());
                }
            }
        }
        combo.setSelectedItem(selected);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        combo.setEnabled(enabled);
    }
}
