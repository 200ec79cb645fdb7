/*
 * Builds the runtime furnace view around one data provider shared by all its tabs, and wires the
 * provider's property changes to refresh the graphical and table views. The remove button takes
 * its index from the graphical view's selection, so it acts only on a slab picked there.
 */
package com.lorletro.hsm.griffincomponents.furnace.gui;

import com.griffinopensystems.design.runtime.ui.RuntimeViewPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Runtime view of a furnace: the graphical view, the table view and, when the provider keeps coil
 * history, the slab history view, as tabs. Below them are buttons to clear the furnace (where the
 * provider allows it) and to remove the slab selected in the graphical view.
 */
public class FurnaceUIPanel extends RuntimeViewPanel {

    IFurnaceMapDataProvider furnaceMapDataProvider;
    GraphicalViewPanel graphicalViewPanel;
    TableViewPanel tableViewPanel;
    /**
     * Null when the provider keeps no coil history, since this tab is then never built.
     */
    SlabHistoryViewPanel slabHistoryViewPanel;
    /**
     * Null when the provider does not allow clearing.
     */
    JButton clearSlabsB;
    JButton removeSlabB;

    public FurnaceUIPanel(IFurnaceMapDataProvider furnaceMapDataProvider) {
        this.furnaceMapDataProvider = furnaceMapDataProvider;
        setLayout(new BorderLayout());

        JTabbedPane tabbedPane = new JTabbedPane();
        graphicalViewPanel = new GraphicalViewPanel(furnaceMapDataProvider);
        tabbedPane.addTab("Graphical View", graphicalViewPanel);
        tableViewPanel = new TableViewPanel(furnaceMapDataProvider);
        tabbedPane.addTab("Table View", tableViewPanel);
        if (furnaceMapDataProvider.hasCoilHistory()) {
            slabHistoryViewPanel = new SlabHistoryViewPanel(furnaceMapDataProvider);
            tabbedPane.addTab("Slab History", slabHistoryViewPanel);
        }
        add(tabbedPane, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        if (furnaceMapDataProvider.canClearSlabsInFurnace()) {
            clearSlabsB = new JButton("Clear Slabs");
            clearSlabsB.addActionListener(evt -> clearSlabs());
            buttonPanel.add(clearSlabsB);
        }
        removeSlabB = new JButton("Remove Selected Slab");
        removeSlabB.addActionListener(evt -> removeSelectedSlab());
        buttonPanel.add(removeSlabB);
        add(buttonPanel, BorderLayout.SOUTH);

        // The table view reads the provider on the calling thread and updates itself on the event
        // dispatch thread; the graphical view is updated on the event dispatch thread.
        furnaceMapDataProvider.addPropertyChangeListener(evt -> {
            tableViewPanel.dataChanged();
            SwingUtilities.invokeLater(graphicalViewPanel::dataChanged);
        });
    }

    private void clearSlabs() {
        // The provider signals failure by returning false; the slabs are cleared without any
        // confirmation step.
        if (!furnaceMapDataProvider.clearSlabs()) {
            JOptionPane.showMessageDialog(this, "Error clearing the slabs in the furnace", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void removeSelectedSlab() {
        // The index is found by the selected coil number in the current map data, so it still
        // names the chosen slab after others have left; -1 means nothing is selected.
        int index = graphicalViewPanel.furnaceView.getSelectedIndex();
        if (index < 0) {
            return;
        }
        try {
            furnaceMapDataProvider.removeSlab(index);
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
            JOptionPane.showMessageDialog(this, "Error removing the slab: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
