// Host stand-in: the host's modal dialog that edits a FIFO matrix column (its name) in place.
package com.griffinopensystems.components.fifomatrix;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FifoMatrixColumnEditorDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    public FifoMatrixColumnEditorDialog(Window owner, FifoMatrixColumn column) {
        super(owner, "Edit Column", ModalityType.APPLICATION_MODAL);
        JTextField nameField = new JTextField(column.getName(), 20);
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> {
            if (!nameField.getText().trim().isEmpty()) column.name = nameField.getText().trim();
            dispose();
        });
        cancel.addActionListener(e -> dispose());
        JPanel fields = new JPanel(new FlowLayout());
        fields.add(new JLabel("Name :"));
        fields.add(nameField);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
    }
}
