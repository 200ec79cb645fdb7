/*
 * Shows the stored heating history of one coil picked from a combo box, in three views: a
 * parameter/value table, a per-sample temperature table and a JFreeChart line chart of
 * temperatures against heating time. The two table models and the chart dataset are inner classes
 * that hold no copies; each reads the shared slabData field on every call. updateView swaps in new
 * slabData and then fires change events so each view pulls fresh values. The coil list comes from
 * the provider as id/millisecond-time pairs, sorted newest first. The constructor must build the
 * widgets, then install the models and the chart, and only then load the list, because loading
 * already pushes data into all three views.
 */
package com.lorletro.hsm.griffincomponents.furnace.gui;

import com.griffinopensystems.utils.GriffinLogger;
import com.griffinopensystems.utils.text.TextUtils;
import com.lorletro.hsm.furnaceopt.input.data.SlabData;

import java.awt.BorderLayout;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.DomainOrder;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.DatasetGroup;
import org.jfree.data.xy.XYDataset;

public class SlabHistoryViewPanel extends javax.swing.JPanel
{

    /**
     * Source of both the coil list (updateComboBox) and the per-coil slab data (updateView); it is
     * not used until the constructor's final updateComboBox call.
     */
    IFurnaceMapDataProvider furnaceMapDataProvider;

    /**
     * The three view models below are created once in the constructor and stay in place; only
     * slabData changes underneath them.
     */
    SlabDetailsTableModel detailsTableModel;
    SlabHistTableModel histTableModel;

    ChartXYDataset chartDataset;
    JFreeChart chart;
    ChartPanel chartPanel;

    /**
     * Creates new form SlabHistoryViewPanel
     */
    public SlabHistoryViewPanel(IFurnaceMapDataProvider furnaceMapDataProvider)
    {
        this.furnaceMapDataProvider = furnaceMapDataProvider;
        initComponents();

        // Replaces the placeholder DefaultTableModel that initComponents installed, so this must
        // run after initComponents.
        detailsTableModel = new SlabDetailsTableModel();
        slabDetailsJTable.setModel(detailsTableModel);
        DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
        rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        // Only column 1 (values) is right-aligned; column 0 keeps the default left alignment for
        // the parameter labels.
        slabDetailsJTable.getColumnModel().getColumn(1).setCellRenderer(rightRenderer);

        histTableModel = new SlabHistTableModel();
        slabHistJTable.setModel(histTableModel);
        // Every history column, including the formatted Time column, shares the single
        // right-aligning renderer; the count comes from histDetails, so new columns are covered
        // automatically.
        int numCols = histTableModel.getColumnCount();
        for (int i = 0; i < numCols; i++)
        {
            slabHistJTable.getColumnModel().getColumn(i).setCellRenderer(rightRenderer);
        }

        chartDataset = new ChartXYDataset();
        // The trailing flags turn on the legend and tooltips and leave URLs off; passing the
        // custom dataset makes the chart register as a listener on it, which is how
        // notifyListeners later reaches the plot.
        chart = ChartFactory.createXYLineChart("Slab Temperature", "Heating Time (minutes)", "Temperature (F)", chartDataset, PlotOrientation.VERTICAL, true, true, false);
        chartPanel = new ChartPanel(chart);
        // histGraphJPanel was given a BorderLayout in initComponents, so CENTER makes the chart
        // fill the graph tab.
        histGraphJPanel.add(chartPanel, BorderLayout.CENTER);

        // Must come last: it ends in updateView, which fires events on the models and dataset
        // created above.
        updateComboBox();

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        jSplitPane1 = new javax.swing.JSplitPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        slabDetailsJTable = new javax.swing.JTable();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        histGraphJPanel = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        slabHistJTable = new javax.swing.JTable();
        jLabel1 = new javax.swing.JLabel();
        coilComboBox = new javax.swing.JComboBox<>();
        reloadB = new javax.swing.JButton();

        jSplitPane1.setDividerLocation(200);

        // Placeholder four-column model; the constructor swaps in SlabDetailsTableModel right
        // after this method returns.
        slabDetailsJTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]
                {
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                },
                new String[]
                {
                    "Title 1", "Title 2", "Title 3", "Title 4"
                }
        ));
        jScrollPane1.setViewportView(slabDetailsJTable);

        jSplitPane1.setLeftComponent(jScrollPane1);

        histGraphJPanel.setLayout(new java.awt.BorderLayout());
        jTabbedPane1.addTab("Temp. History Graph", histGraphJPanel);

        slabHistJTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]
                {
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                },
                new String[]
                {
                    "Title 1", "Title 2", "Title 3", "Title 4"
                }
        ));
        jScrollPane2.setViewportView(slabHistJTable);

        jTabbedPane1.addTab("Temp. History Table", jScrollPane2);

        jSplitPane1.setRightComponent(jTabbedPane1);

        jLabel1.setText("Coil :");

        // Placeholder strings stay in the combo if the first coil-list load fails; updateView
        // ignores them because they are not CoilInfo objects.
        coilComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]
        {
            "Item 1", "Item 2", "Item 3", "Item 4"
        }));
        coilComboBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                coilComboBoxActionPerformed(evt);
            }
        });

        reloadB.setText("Reload");
        reloadB.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                reloadBActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(coilComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, 244, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(reloadB)
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 965, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel1)
                                .addComponent(coilComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(reloadB))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSplitPane1))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Re-queries the provider for the whole coil list, which also resets the selection to the
     * newest coil and reloads its data.
     */
    private void reloadBActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_reloadBActionPerformed
    {//GEN-HEADEREND:event_reloadBActionPerformed
        updateComboBox();
    }//GEN-LAST:event_reloadBActionPerformed

    /**
     * Any selection change reloads slab data for the newly chosen coil.
     */
    private void coilComboBoxActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_coilComboBoxActionPerformed
    {//GEN-HEADEREND:event_coilComboBoxActionPerformed
        updateView();
    }//GEN-LAST:event_coilComboBoxActionPerformed

    /**
     * Rebuilds the combo box from the provider's coil history and then refreshes the views for
     * whatever ends up selected.
     */
    private void updateComboBox()
    {
        try
        {
            // Each row must hold at least two values, the coil id at index 0 and a millisecond
            // timestamp at index 1; a shorter row throws and lands in the catch below. An empty
            // array gives an empty combo box.
            long[][] coilList = furnaceMapDataProvider.getCoilHistoryInfo();
            CoilInfo[] coilInfos = new CoilInfo[coilList.length];
            for (int i = 0; i < coilInfos.length; i++)
            {
                coilInfos[i] = new CoilInfo(coilList[i][0], coilList[i][1]);
                GriffinLogger.info("coil ID: " + coilInfos[i].toString());
            }
            // Descending by time: for times 1000 and 2000 the comparator compares 2000 against
            // 1000, so the later coil sorts first and becomes the default selection.
            Arrays.sort(coilInfos, (CoilInfo t, CoilInfo t1) -> t1.time.compareTo(t.time));
            // A DefaultComboBoxModel built from a non-empty array selects its first element, here
            // the newest coil.
            coilComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(coilInfos));
            // Called directly so the views follow the new default selection without waiting for a
            // combo event.
            updateView();
        } catch (Exception ex)
        {
            // On failure the combo keeps its previous model and the views keep showing the
            // previous slabData.
            ex.printStackTrace(System.err);
            JOptionPane.showMessageDialog(this, "Error loading the historical coil list: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    /**
     * Shared state read by all three view models; it stays null until the first successful load,
     * and while it is null they all report zero rows or series. Only updateView assigns it.
     */
    SlabData slabData = null;

    /**
     * Loads data for the selected coil and notifies every view; on a provider error the old
     * slabData stays in place.
     */
    private void updateView()
    {

        // Null when the combo box is empty, for example when the coil history returned no rows, and
        // a placeholder string when the coil list failed to load.
        if (!(coilComboBox.getSelectedItem() instanceof CoilInfo ci))
        {
            return;
        }

        try
        {
            // The CoilInfo carries the original millisecond time, which is converted back from its
            // Date here.
            slabData = furnaceMapDataProvider.getSlabData(ci.coilId, ci.time.getTime());
            // The models cache nothing, so these events are what make the JTables re-read row
            // counts and cell values from the new slabData.
            detailsTableModel.fireTableDataChanged();
            histTableModel.fireTableDataChanged();
            // The custom dataset has no other change mechanism; without this call the chart would
            // keep drawing the previous coil.
            chartDataset.notifyListeners();
            chartPanel.repaint();
        } catch (Exception ex)
        {
            ex.printStackTrace(System.err);
            JOptionPane.showMessageDialog(this, "Error loading historical coil data: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    /**
     * Shared by the combo labels and the history table's Time column; the pattern is
     * month/day/year with 24-hour time in the default time zone.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JComboBox coilComboBox;
    private javax.swing.JPanel histGraphJPanel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JButton reloadB;
    private javax.swing.JTable slabDetailsJTable;
    private javax.swing.JTable slabHistJTable;
    // End of variables declaration//GEN-END:variables

    class CoilInfo
    {

        /**
         * Combo box item pairing a coil id with its history timestamp; the combo displays it
         * through toString.
         */
        long coilId;
        Date time; // millisecond date

        public Date getTime()
        {
            return time;
        }

        public long getID()
        {
            return coilId;
        }

        public CoilInfo(long coilId, long time)
        {

            this.coilId = coilId;
            // Stores the millisecond timestamp as a Date so the sort can use Date.compareTo and
            // the label can be formatted.
            this.time = new Date(time);
        }

        @Override
        public String toString()
        {
            // For coil id 12345 the label is "12345 - " followed by the formatted date and time.
            return coilId + " - " + dateFormat.format(time);
        }
    }

    /**
     * Row labels for the details table; the index of each label must match its case number in
     * SlabDetailsTableModel.getValueAt, or a row shows the wrong value or an empty string.
     */
    final static String[] slabDetails =
    {
        "Coil Number",
        "Length (in)",
        "Width (in)",
        "Thickness (in)",
        "Weight (lb)",
        "% C",
        "% Si",
        "% Mn",
        "Furnace Side",
        "Recipe Num",
        "Aim Extract Temp (F)",
        "Aim R5 Temp (F)",
        "R5 Head Temp (F)",
        "R5 Body Temp (F)",
        "R5 Tail Temp (F)"};

    /**
     * Two-column view with one row per slabDetails label, filled from the current slabData.
     */
    class SlabDetailsTableModel extends AbstractTableModel
    {

        @Override
        public int getRowCount()
        {
            // Returning zero rows while slabData is null keeps getValueAt from ever dereferencing
            // it.
            if (slabData == null)
            {
                return 0;
            }
            return slabDetails.length;
        }

        @Override
        public int getColumnCount()
        {
            return 2;
        }

        @Override
        public Class<?> getColumnClass(int i)
        {
            return String.class;
        }

        @Override
        public String getColumnName(int i)
        {
            if (i == 0)
            {
                return "Slab Parameter";
            } else
            {
                return "Value";
            }
        }

        @Override
        public Object getValueAt(int row, int col)
        {
            if (col == 0)
            {
                // Column 0 is always the label, so only column 1 reads slabData.
                return slabDetails[row];
            } else
            {
                switch (row)
                {
                    case 0:
                    {
                        return "" + slabData.getCoilNumber();
                    }
                    case 1:
                    {
                        return TextUtils.FormatDouble(slabData.getLength());
                    }
                    case 2:
                    {
                        return TextUtils.FormatDouble(slabData.getWidth());
                    }
                    case 3:
                    {
                        return TextUtils.FormatDouble(slabData.getThickness());
                    }
                    case 4:
                    {
                        return TextUtils.FormatDouble(slabData.getWeight());
                    }
                    case 5:
                    {
                        return TextUtils.FormatDouble(slabData.getPercentC());
                    }
                    case 6:
                    {
                        return TextUtils.FormatDouble(slabData.getPercentSi());
                    }
                    case 7:
                    {
                        return TextUtils.FormatDouble(slabData.getPercentMn());
                    }
                    case 8:
                    {
                        // Side 0 shows "A"; any other value, not just 1, shows "B".
                        return (slabData.getFurnaceSide() == 0) ? "A" : "B";
                    }
                    case 9:
                    {
                        return "" + slabData.getRecipe();
                    }
                    case 10:
                    {
                        return TextUtils.FormatDouble(slabData.getAimExtractT());
                    }
                    case 11:
                    {
                        // The R5 temperatures are joined as plain strings, not passed through
                        // TextUtils.FormatDouble, so they keep the number's default text form.
                        return "" + slabData.getAimR5Temp();
                    }
                    case 12:
                    {
                        return "" + slabData.getMeasuredR5HeadTemp();
                    }
                    case 13:
                    {
                        return "" + slabData.getMeasuredR5BodyTemp();
                    }
                    case 14:
                    {
                        return "" + slabData.getMeasuredR5TailTemp();
                    }
                }
            }
            // Reached only for a row index with no case, for example a label added to slabDetails
            // without a matching case.
            return "";
        }
    }

    /**
     * Column headers for the history table; the order must match the case numbers in
     * SlabHistTableModel.getValueAt, and getColumnCount uses the array length.
     */
    final static String[] histDetails =
    {
        "Time",
        "Heating time (min)",
        "Distance into furnace (in)",
        "Furnace Top Temp (F)",
        "Furnace Bottom Temp (F)",
        "Top Temp (F)",
        "Mid Top Temp (F)",
        "Mid Temp (F)",
        "Mid Bottom Temp (F)",
        "Bottom Temp (F)",
        "Average Temp (F)",
        "Expected Temp (F)"};

    /**
     * One row per history sample in slabData, with one column per histDetails header.
     */
    class SlabHistTableModel extends AbstractTableModel
    {

        @Override
        public int getRowCount()
        {
            if (slabData == null)
            {
                return 0;
            }
            // Zero rows while slabData is null; otherwise one row per entry in the history list.
            return slabData.getSlabHistTemps().size();
        }

        @Override
        public int getColumnCount()
        {
            return histDetails.length;
        }

        @Override
        public Class<?> getColumnClass(int i)
        {
            return String.class;
        }

        @Override
        public String getColumnName(int i)
        {

            return histDetails[i];
        }

        @Override
        public Object getValueAt(int row, int col)
        {

            // Each case looks up the row's sample afresh; the list is read on every cell request,
            // never cached.
            switch (col)
            {
                case 0:
                {
                    // Time
                    return dateFormat.format(new Date(slabData.getSlabHistTemps().get(row).time));
                }
                case 1:
                {
                    // heating time
                    return TextUtils.FormatDouble(slabData.getSlabHistTemps().get(row).heatingTime);
                }
                case 2:
                {
                    // distance
                    return TextUtils.FormatDouble(slabData.getSlabHistTemps().get(row).distanceIntoFurnace);
                }
                case 3:
                {
                    // furnace top temp
                    return TextUtils.FormatDouble(slabData.getSlabHistTemps().get(row).measuredTopTemperature);
                }
                case 4:
                {
                    // furnace bottom temp
                    return TextUtils.FormatDouble(slabData.getSlabHistTemps().get(row).measuredBottomTemperature);
                }
                // The five node temperatures run from top (index 0) to bottom (index 4), so every
                // sample's nodeTemperatures array needs at least five entries.
                case 5:
                {
                    // top temp
                    return TextUtils.FormatDouble(slabData.getSlabHistTemps().get(row).nodeTemperatures[0]);
                }
                case 6:
                {
                    // mid top
                    return TextUtils.FormatDouble(slabData.getSlabHistTemps().get(row).nodeTemperatures[1]);
                }
                case 7:
                {
                    // mid
                    return TextUtils.FormatDouble(slabData.getSlabHistTemps().get(row).nodeTemperatures[2]);
                }
                case 8:
                {
                    // mid bot
                    return TextUtils.FormatDouble(slabData.getSlabHistTemps().get(row).nodeTemperatures[3]);
                }
                case 9:
                {
                    // bot
                    return TextUtils.FormatDouble(slabData.getSlabHistTemps().get(row).nodeTemperatures[4]);
                }
                case 10:
                {
                    // avg
                    return TextUtils.FormatDouble(slabData.getSlabHistTemps().get(row).averageTemp);
                }
                case 11:
                {
                    // exp
                    return TextUtils.FormatDouble(slabData.getSlabHistTemps().get(row).expectedTemp);
                }
                default:
                {
                    // Not reachable while getColumnCount equals histDetails.length (twelve) and
                    // cases 0 to 11 exist.
                    return "-";
                }
            }
        }
    }

    /**
     * Series keys; the position of each name is the series number handled in
     * ChartXYDataset.getYValue, and getSeriesCount's fixed 7 must stay equal to this array's
     * length.
     */
    final static String[] chartSeriesNames =
    {
        "Top Temp",
        "Mid Temp",
        "Bottom Temp",
        "Avg Temp",
        "Expected Temp",
        "Furnace Top Temp",
        "Furnace Bottom Temp"
    };

    /**
     * Read-through XYDataset over slabData: every series has one item per history sample and
     * shares the same x values, and only the y source depends on the series index.
     */
    class ChartXYDataset implements XYDataset
    {

        DatasetGroup group = new DatasetGroup("Slab Temperatures");

        @Override
        public DomainOrder getDomainOrder()
        {
            // Reports x values as ascending, which holds only if the history samples are ordered
            // by heating time.
            return DomainOrder.ASCENDING;
        }

        @Override
        public int getItemCount(int series)
        {
            // Zero items while slabData is null, the same as getSeriesCount.
            if (slabData == null)
            {
                return 0;
            }
            return slabData.getSlabHistTemps().size();
        }

        @Override
        public Number getX(int series, int item)
        {
            return getXValue(series, item);
        }

        @Override
        public double getXValue(int series, int item)
        {
            // Heating time is the x value for all seven series; the series index is ignored.
            return slabData.getSlabHistTemps().get(item).heatingTime;
        }

        @Override
        public Number getY(int series, int item)
        {
            return getYValue(series, item);
        }

        @Override
        public double getYValue(int series, int item)
        {
            // The chart uses only nodes 0, 2 and 4 (top, mid, bottom); the mid-top and mid-bottom
            // nodes appear in the table but not in the chart.
            switch (series)
            {
                case 0:
                {
                    return slabData.getSlabHistTemps().get(item).nodeTemperatures[0];
                }
                case 1:
                {
                    return slabData.getSlabHistTemps().get(item).nodeTemperatures[2];
                }
                case 2:
                {
                    return slabData.getSlabHistTemps().get(item).nodeTemperatures[4];
                }
                case 3:
                {
                    return slabData.getSlabHistTemps().get(item).averageTemp;
                }
                case 4:
                {
                    return slabData.getSlabHistTemps().get(item).expectedTemp;
                }
                case 5:
                {
                    return slabData.getSlabHistTemps().get(item).measuredTopTemperature;
                }
                case 6:
                {
                    return slabData.getSlabHistTemps().get(item).measuredBottomTemperature;
                }
                default:
                {
                    // Any series index outside 0 to 6 yields NaN.
                    return Double.NaN;
                }

            }
        }

        @Override
        public int getSeriesCount()
        {
            if (slabData == null)
            {
                return 0;
            }
            // Seven series whenever data is loaded, one per chartSeriesNames entry.
            return 7;
        }

        @Override
        public Comparable getSeriesKey(int series)
        {
            return chartSeriesNames[series];
        }

        @Override
        public int indexOf(Comparable seriesKey)
        {
            // Linear search over the series names; an unknown key gives -1.
            for (int i = 0; i < chartSeriesNames.length; i++)
            {
                if (chartSeriesNames[i].equals(seriesKey))
                {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Filled through addChangeListener, which the chart's plot calls when the dataset is
         * attached.
         */
        ArrayList<DatasetChangeListener> listeners = new ArrayList<>();

        @Override
        public void addChangeListener(DatasetChangeListener dl)
        {
            listeners.add(dl);
        }

        @Override
        public void removeChangeListener(DatasetChangeListener dl)
        {
            listeners.remove(dl);
        }

        @Override
        public DatasetGroup getGroup()
        {
            return group;
        }

        @Override
        public void setGroup(DatasetGroup dg)
        {
            // The replacement group becomes the source object of later change events.
            group = dg;
        }

        public void notifyListeners()
        {
            for (DatasetChangeListener listener : listeners)
            {
                // A new event per listener, with the group as source and this dataset as the
                // changed dataset, lets the plot redraw from the current slabData.
                DatasetChangeEvent evt = new DatasetChangeEvent(group, this);
                listener.datasetChanged(evt);
            }
        }
    }
}
