// Host stand-in: the designer's table cell editor for variable references.
package com.griffinopensystems.design.gui;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public class VariableTableCellEditor extends DefaultCellEditor {
    private static final long serialVersionUID = 1L;

    public VariableTableCellEditor() {
        super(new JTextField());
    }
}
