// Host stand-in: the host's modal dialog for entering several matrix row or column names, one a line.
package com.griffinopensystems.components.matrix;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.util.Arrays;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class RowColDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    /** Return status when the dialog was cancelled or closed. */
    public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;

    private final JTextArea entriesArea = new JTextArea(10, 20);
    private int returnStatus = RET_CANCEL;

    /** mode is "rows" or "cols". */
    public RowColDialog(Dialog parent, String mode) {
        super(parent, "rows".equals(mode) ? "Add Rows" : "Add Columns", true);
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> close(RET_OK));
        cancel.addActionListener(e -> close(RET_CANCEL));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(new JScrollPane(entriesArea), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    public int getReturnStatus() { return returnStatus; }

    /** The non-blank lines entered, trimmed. */
    public String[] getEntries() {
        return Arrays.stream(entriesArea.getText().split("\n")).map(String::trim).filter(s -> !s.isEmpty())
                .toArray(String[]::new);
    }

    private void close(int status) {
        returnStatus = status;
        dispose();
    }
}
