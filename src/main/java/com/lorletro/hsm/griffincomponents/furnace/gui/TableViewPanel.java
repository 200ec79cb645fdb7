/*
 * Shows one read-only table row per slab, with 22 columns of text built from a FurnaceMapData
 * snapshot. dataChanged pulls a fresh snapshot from the provider given to the constructor, then
 * hands it to the event dispatch thread. There it is stored in furnaceMapData and the inner
 * FurnaceTableModel is told to refresh. The model reads that field whenever the table asks for a
 * cell. Until the first dataChanged runs, the field is null and the table has no rows.
 */
package com.lorletro.hsm.griffincomponents.furnace.gui;

import com.griffinopensystems.utils.text.TextUtils;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class TableViewPanel extends javax.swing.JPanel {

    /**
     * Source of snapshots; dataChanged reads it each time, so it must be set before that call.
     */
    IFurnaceMapDataProvider furnaceMapDataProvider;
    FurnaceTableModel tableModel;
	
    /** Creates new form TableViewPanel */
    public TableViewPanel(IFurnaceMapDataProvider furnaceDataProvider) {
		furnaceMapDataProvider = furnaceDataProvider;
        // Must run first: it creates jTable, which every following line uses.
        initComponents();
        tableModel = new FurnaceTableModel();
        // Replaces the placeholder model from initComponents, so the table's columns are rebuilt
        // to match the 22 entries of columnNames.
        jTable.setModel(tableModel);
        DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
        rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        // Runs after setModel because the columns being styled are the ones created from the new
        // model; doing it earlier would style the placeholder's four columns.
        for (int i = 0; i < columnNames.length; i++) {
            jTable.getColumnModel().getColumn(i).setCellRenderer(rightRenderer);
        }
        // Style value 1 is Font.BOLD, so headers are bold while cells use the plain font set in
        // initComponents.
        jTable.getTableHeader().setFont(new java.awt.Font("Arial", 1, 14));
        jTable.setRowHeight(20);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable = new javax.swing.JTable();

        setLayout(new java.awt.BorderLayout());

        jTable.setFont(new java.awt.Font("Arial", 0, 14));
        // Four-by-four placeholder that the constructor discards when it installs
        // FurnaceTableModel.
        jTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
        jScrollPane1.setViewportView(jTable);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);

    }// </editor-fold>//GEN-END:initComponents
    /**
     * The provider is read on the calling thread. The new data and the change notification are
     * queued onto the event dispatch thread, so a paint there never mixes old and new data.
     */
    public void dataChanged() {
		final FurnaceMapData newData = furnaceMapDataProvider.getFurnaceMapData();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                furnaceMapData = newData;
                tableModel.fireTableDataChanged();
            }
        
        });
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTable;
    // End of variables declaration//GEN-END:variables
    
    private static final String[] columnNames = {"Coil Number", "Furnace Dist(in)", "Furnace Side", "Heating Time(min)", "Length(in)", "Width(in)", "Thickness(in)", "Weight",
    "% C", "% Si", "% Mn", "Furnace Top(F)", "Furnace Bottom(F)", "Top Temp(F)", "Mid Temp(F)", "Bottom Temp(F)", "Avg. Temp(F)", "Total Enthalpy(Btu)", "Recipe Num", 
    "Aim Extract Temp(F)", "Aim Rougher Temp(F)", "Discharge Time(min)"};
    class FurnaceTableModel extends AbstractTableModel {

        public FurnaceTableModel() {
        }

        public int getRowCount() {
            // A null snapshot yields zero rows, so getValueAt is never asked for a cell before
            // data arrives and needs no null check of its own.
            return furnaceMapData == null ? 0 : furnaceMapData.getNumSlabs();
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            switch(columnIndex) {
                // Each case indexes a per-slab array by rowIndex, so every array in the snapshot
                // must have at least getNumSlabs() entries.
                case 0: return furnaceMapData.getCoilNumbers()[rowIndex] + ""; 
                case 1: return TextUtils.FormatDouble(furnaceMapData.getDistIntoFurnace()[rowIndex]);
                // Side code 0 shows "A"; any other value, not only 1, shows "B".
                case 2: return furnaceMapData.getFurnaceSide()[rowIndex] == 0 ? "A" : "B";
                case 3: return TextUtils.FormatDouble(furnaceMapData.getHeatingTimes()[rowIndex]);
         
				case 4: return TextUtils.FormatDouble(furnaceMapData.getLength()[rowIndex]);
				case 5: return TextUtils.FormatDouble(furnaceMapData.getWidth()[rowIndex]);
				case 6: return TextUtils.FormatDouble(furnaceMapData.getThickness()[rowIndex]);
				case 7: return TextUtils.FormatDouble(furnaceMapData.getWeight()[rowIndex]);
				case 8: return TextUtils.FormatDouble(furnaceMapData.getPercentC()[rowIndex]);
				case 9: return TextUtils.FormatDouble(furnaceMapData.getPercentSi()[rowIndex]);
				case 10: return TextUtils.FormatDouble(furnaceMapData.getPercentMn()[rowIndex]);
		
                case 11: return TextUtils.FormatDouble(furnaceMapData.getMeasuredTopTemp()[rowIndex]);
                case 12: return TextUtils.FormatDouble(furnaceMapData.getMeasuredBottomTemp()[rowIndex]);
                // The Top, Mid and Bottom columns take node indexes 0, 2 and 4 of each slab's node
                // array, so that array needs at least five entries.
                case 13: return TextUtils.FormatDouble(furnaceMapData.getNodeTemperatures()[rowIndex][0]);
                case 14: return TextUtils.FormatDouble(furnaceMapData.getNodeTemperatures()[rowIndex][2]);
                case 15: return TextUtils.FormatDouble(furnaceMapData.getNodeTemperatures()[rowIndex][4]);
                case 16: return TextUtils.FormatDouble(furnaceMapData.getAvgTemp()[rowIndex]);
                // The cast truncates toward zero with no formatting, e.g. 1234.9 shows as "1234".
                case 17: return (int) furnaceMapData.getEnthalpy()[rowIndex] + "";
                case 18: return furnaceMapData.getRecipeNum()[rowIndex] + "";
                case 19: return TextUtils.FormatDouble(furnaceMapData.getAimExtractTemp()[rowIndex]);
                case 20: return TextUtils.FormatDouble(furnaceMapData.getAimR5Temp()[rowIndex]);
                case 21: {
                    double dischargeTime = furnaceMapData.getDischargeTimes()[rowIndex];
                    // Values of 500 or more show as an empty cell instead of a number.
                    if(dischargeTime < 500)
                        return TextUtils.FormatDouble(dischargeTime);
                    else
                        return "";
                }
                 
                default: return "";
            }
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;   
        }

        /**
         * Every column reports String because getValueAt always returns text, which keeps the
         * right-aligned default renderer in use.
         */
        public Class<?> getColumnClass(int columnIndex) {
            return String.class;
        }

        public String getColumnName(int column) {
            return columnNames[column];
        }
    }
	
	/**
	 * Written only inside the Runnable queued by dataChanged, so on the event dispatch thread,
	 * where the model also reads it.
	 */
	FurnaceMapData furnaceMapData;
    
}
