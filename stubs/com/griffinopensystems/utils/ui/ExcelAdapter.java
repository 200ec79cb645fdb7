// Host stand-in: the host's spreadsheet-style copy and paste (Ctrl+C / Ctrl+V, tab-separated cells, one row a line) on a JTable.
package com.griffinopensystems.utils.ui;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public class ExcelAdapter implements ActionListener {
    private final JTable table;

    public ExcelAdapter(JTable table) {
        this.table = table;
        table.registerKeyboardAction(this, "Copy", KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_FOCUSED);
        table.registerKeyboardAction(this, "Paste", KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_FOCUSED);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if ("Copy".equals(e.getActionCommand())) copy();
        else if ("Paste".equals(e.getActionCommand())) paste();
    }

    private void copy() {
        StringBuilder text = new StringBuilder();
        for (int row : table.getSelectedRows()) {
            int[] cols = table.getSelectedColumns();
            for (int i = 0; i < cols.length; i++) {
                Object value = table.getValueAt(row, cols[i]);
                text.append(value == null ? "" : value).append(i < cols.length - 1 ? "\t" : "\n");
            }
        }
        StringSelection selection = new StringSelection(text.toString());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }

    private void paste() {
        int startRow = Math.max(0, table.getSelectionModel().getLeadSelectionIndex());
        int startCol = Math.max(0, table.getColumnModel().getSelectionModel().getLeadSelectionIndex());
        try {
            String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            String[] lines = text.split("\r?\n");
            for (int r = 0; r < lines.length && startRow + r < table.getRowCount(); r++) {
                String[] cells = lines[r].split("\t", -1);
                for (int c = 0; c < cells.length && startCol + c < table.getColumnCount(); c++) {
                    if (table.isCellEditable(startRow + r, startCol + c)) table.setValueAt(cells[c], startRow + r, startCol + c);
                }
            }
        } catch (Exception ex) {
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
