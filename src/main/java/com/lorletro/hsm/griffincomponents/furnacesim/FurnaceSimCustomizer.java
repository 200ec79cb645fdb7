/*
 * Builds a two-column form for a FurnaceSim bean, loads it from the bean, and writes it back on
 * commit. Zone temps, profile thermocouples, dual zone temps and zolo temps take number array
 * variables; waste gas temp, walk rate and max minutes take single numbers. commitChanges checks
 * the furnace name and then each field, top to bottom, with the array or number rule that matches
 * its type. Both initializeCustomizer and commitChanges cast getBean() to FurnaceSim.
 */
package com.lorletro.hsm.griffincomponents.furnacesim;

import com.griffinopensystems.design.DesignComponent;
import com.griffinopensystems.design.gui.DesignComponentNameField;
import com.griffinopensystems.design.gui.DesignVariableTextField;
import com.griffinopensystems.design.gui.GAppBeanCustomizer;
import com.lorletro.hsm.griffincomponents.furnace.Furnace;

import java.awt.Component;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

/**
 * Customizer for FurnaceSim: the furnace component, the furnace temperature inputs, the walk rate
 * and time limit of the simulation, and whether it runs at a fixed production rate.
 */
public class FurnaceSimCustomizer extends GAppBeanCustomizer {

    /**
     * Holds the furnace component's name as text; commitChanges looks it up in the design.
     */
    private DesignComponentNameField furnaceNameF;
    /**
     * These fields hold the text of design variables; the setters receive that text, not a parsed
     * value.
     */
    private DesignVariableTextField zoneTempsTF;
    private DesignVariableTextField profileTCsTF;
    private DesignVariableTextField dualZoneTempsTF;
    private DesignVariableTextField wasteGasTempTF;
    private DesignVariableTextField zoloTempsTF;
    private DesignVariableTextField walkRateTF;
    private DesignVariableTextField maxMinutesTF;
    /**
     * A plain boolean setting, written back with no check since it cannot be invalid.
     */
    private JCheckBox fixedRateCB;

    public FurnaceSimCustomizer() {
        initComponents();
    }

    /**
     * Runs from the constructor, so the fields start with no design or variable;
     * initializeCustomizer fills them.
     */
    private void initComponents() {
        furnaceNameF = new DesignComponentNameField();
        zoneTempsTF = new DesignVariableTextField();
        profileTCsTF = new DesignVariableTextField();
        dualZoneTempsTF = new DesignVariableTextField();
        wasteGasTempTF = new DesignVariableTextField();
        zoloTempsTF = new DesignVariableTextField();
        walkRateTF = new DesignVariableTextField();
        maxMinutesTF = new DesignVariableTextField();
        // Unchecked runs the variable production rate mode, where slabs leave when ready.
        fixedRateCB = new JCheckBox("Fixed Production Rate");

        String[] labels = {"Furnace :", "Zone Temps :", "Profile Thermocouples :", "Dual Zone Temps :",
                "Waste Gas Out Temp :", "Zolo Temps :", "Walk Distance Per Minute :",
                "Max Minutes For Simulation :"};
        // Must pair with labels entry for entry, since the loop indexes this array by the label
        // count; the check box is left out because it has no label.
        Component[] fields = {furnaceNameF, zoneTempsTF, profileTCsTF, dualZoneTempsTF, wasteGasTempTF,
                zoloTempsTF, walkRateTF, maxMinutesTF};

        // Labels share one column and fields another, with the check box on the last row. Fields
        // may stretch sideways, but rows keep their preferred height.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Each component goes into a column here and into a row group below, since GroupLayout
        // needs every component in both a horizontal and a vertical group.
        GroupLayout.ParallelGroup labelColumn = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.ParallelGroup fieldColumn = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup rows = layout.createSequentialGroup().addContainerGap();
        for (int i = 0; i < labels.length; i++) {
            JLabel label = new JLabel(labels[i]);
            labelColumn.addComponent(label);
            // Fields start at their default width, prefer 277 pixels and may grow without limit,
            // so widening the panel widens them.
            fieldColumn.addComponent(fields[i], GroupLayout.DEFAULT_SIZE, 277, Short.MAX_VALUE);
            // A row's label and field align on their trailing edges, and a related gap follows
            // every row, the last included, so the check box sits one gap below the last field.
            rows.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(label)
                    .addComponent(fields[i], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        }
        // In the field column only, so the check box lines up with the fields and has no label
        // beside it.
        fieldColumn.addComponent(fixedRateCB);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(labelColumn)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(fieldColumn)
                .addContainerGap())
        );
        // The check box ends the row sequence, and the closing gap may stretch without limit, so
        // spare height goes below it.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(rows
                .addComponent(fixedRateCB)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Binds each field to the bean's design and loads its variable; each field's type matches the
     * check commitChanges later makes on it.
     */
    protected void initializeCustomizer() {
        FurnaceSim furnaceSim = (FurnaceSim) getBean();

        // Only Furnace components are offered in the picker.
        furnaceNameF.setComponentTypes(new Class[]{Furnace.class});
        furnaceNameF.setComponentName(furnaceSim.getFurnaceModel());
        furnaceNameF.setDesign(furnaceSim.getDesign());
        furnaceNameF.setCallingBean(bean);

        // number arrays are type 3, single numbers type 1
        zoneTempsTF.setVariableType(3);
        zoneTempsTF.setDesign(furnaceSim.getDesign());
        zoneTempsTF.setSelectedVariable(furnaceSim.getZoneTemps());

        profileTCsTF.setVariableType(3);
        profileTCsTF.setDesign(furnaceSim.getDesign());
        profileTCsTF.setSelectedVariable(furnaceSim.getProfileThermoCouples());

        dualZoneTempsTF.setVariableType(3);
        dualZoneTempsTF.setDesign(furnaceSim.getDesign());
        dualZoneTempsTF.setSelectedVariable(furnaceSim.getDualZoneTemps());

        wasteGasTempTF.setVariableType(1);
        wasteGasTempTF.setDesign(furnaceSim.getDesign());
        wasteGasTempTF.setSelectedVariable(furnaceSim.getWasteGasOutTemp());

        zoloTempsTF.setVariableType(3);
        zoloTempsTF.setDesign(furnaceSim.getDesign());
        zoloTempsTF.setSelectedVariable(furnaceSim.getZoloTemps());

        walkRateTF.setVariableType(1);
        walkRateTF.setDesign(furnaceSim.getDesign());
        walkRateTF.setSelectedVariable(furnaceSim.getWalkDistancePerMinute());

        maxMinutesTF.setVariableType(1);
        maxMinutesTF.setDesign(furnaceSim.getDesign());
        maxMinutesTF.setSelectedVariable(furnaceSim.getMaxMinutesForSimulation());

        // The check box reads the boolean directly; no variable is bound.
        fixedRateCB.setSelected(furnaceSim.isFixedProductionRate());
    }

    /**
     * Returns false on the first failed check, after showing an error dialog. No setter runs
     * before every check has passed, so a rejected commit leaves the bean as it was.
     */
    public boolean commitChanges() {
        FurnaceSim furnaceSim = (FurnaceSim) getBean();

        // A name with no matching component gives null, which the next test catches before
        // getGAppBean is called.
        DesignComponent dc = furnaceSim.getDesign().getComponentFromName(furnaceNameF.getComponentName());
        // The class comparison is exact, so a subclass of Furnace is rejected too.
        if ((dc == null) || (dc.getGAppBean().getClass() != Furnace.class)) {
            // The dialog is modal, so commitChanges waits here until it is dismissed.
            JOptionPane.showMessageDialog(this, "Enter a valid furnace model component name.", "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Array fields are checked with isValidNumberArrayVariable, matching the type 3 they were
        // given.
        if (!furnaceSim.getDesign().isValidNumberArrayVariable(zoneTempsTF.getSelectedVariable())) {
            JOptionPane.showMessageDialog(this, "Enter a valid array of zone temps.", "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (!furnaceSim.getDesign().isValidNumberArrayVariable(profileTCsTF.getSelectedVariable())) {
            JOptionPane.showMessageDialog(this, "Enter a valid array of profile thermocouples.", "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (!furnaceSim.getDesign().isValidNumberArrayVariable(dualZoneTempsTF.getSelectedVariable())) {
            JOptionPane.showMessageDialog(this, "Enter a valid array of dual zone temps.", "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // A single number, checked with isValidNumberVariable to match type 1.
        if (!furnaceSim.getDesign().isValidNumberVariable(wasteGasTempTF.getSelectedVariable())) {
            JOptionPane.showMessageDialog(this, "Enter a valid waste gas out temp.", "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The simulation resolves the zolo temps as an array too.
        if (!furnaceSim.getDesign().isValidNumberArrayVariable(zoloTempsTF.getSelectedVariable())) {
            JOptionPane.showMessageDialog(this, "Enter a valid array of zolo temps.", "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (!furnaceSim.getDesign().isValidNumberVariable(walkRateTF.getSelectedVariable())) {
            JOptionPane.showMessageDialog(this, "Enter a valid walk distance per minute.", "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (!furnaceSim.getDesign().isValidNumberVariable(maxMinutesTF.getSelectedVariable())) {
            JOptionPane.showMessageDialog(this, "Enter a valid max minutes for simulation.", "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Reached only when every check passed; the check box value needs no check and is written
        // last.
        furnaceSim.setFurnaceModel(furnaceNameF.getComponentName());
        furnaceSim.setZoneTemps(zoneTempsTF.getSelectedVariable());
        furnaceSim.setProfileThermoCouples(profileTCsTF.getSelectedVariable());
        furnaceSim.setDualZoneTemps(dualZoneTempsTF.getSelectedVariable());
        furnaceSim.setWasteGasOutTemp(wasteGasTempTF.getSelectedVariable());
        furnaceSim.setZoloTemps(zoloTempsTF.getSelectedVariable());
        furnaceSim.setWalkDistancePerMinute(walkRateTF.getSelectedVariable());
        furnaceSim.setMaxMinutesForSimulation(maxMinutesTF.getSelectedVariable());
        furnaceSim.setFixedProductionRate(fixedRateCB.isSelected());

        return true;
    }
}
