// Host stand-in: the designer's field for entering a variable reference of one type
// (1 = number variable, 3 = number array variable).
package com.griffinopensystems.design.gui;

import com.griffinopensystems.design.Design;
import java.awt.BorderLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DesignVariableTextField extends JPanel {
    private static final long serialVersionUID = 1L;

    private final JTextField field = new JTextField(20);
    private int variableType = 1;
    private transient Design design;

    public DesignVariableTextField() {
        super(new BorderLayout());
        add(field, BorderLayout.CENTER);
    }

    public void setVariableType(int type) { variableType = type; }
    public int getVariableType() { return variableType; }
    public void setDesign(Design design) { this.design = design; }
    public void setSelectedVariable(String ref) { field.setText(ref); }
    public String getSelectedVariable() { return field.getText().trim(); }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        field.setEnabled(enabled);
    }
}
