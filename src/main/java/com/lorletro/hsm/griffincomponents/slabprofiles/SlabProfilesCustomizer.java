/*
 * Provides the Swing editing form for a SlabProfiles bean: a furnace component name, a coil-number
 * variable, a read-or-assign choice and seven array variables for slab distances, times,
 * temperatures, enthalpies and zone, top and bottom furnace temperatures. initComponents builds
 * and lays out the widgets. initializeCustomizer then copies the bean's current values into them
 * and syncs the enabled state. The two radio buttons drive enableDisableAssignValues, which
 * enables the seven array rows only in assign mode. commitChanges validates the entries against
 * the bean's design and writes them back only if every check passes, returning false at the first
 * failure so the bean is left unchanged.
 */
package com.lorletro.hsm.griffincomponents.slabprofiles;

import com.griffinopensystems.design.DesignComponent;
import com.griffinopensystems.design.gui.DesignComponentNameField;
import com.griffinopensystems.design.gui.DesignVariableTextField;
import com.griffinopensystems.design.gui.GAppBeanCustomizer;
import com.lorletro.hsm.griffincomponents.furnace.Furnace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;

/**
 * Customizer for SlabProfiles
 */
public class SlabProfilesCustomizer extends GAppBeanCustomizer {

    /**
     * Holds the read and assign radio buttons so that selecting one deselects the other.
     */
    private ButtonGroup buttonGroupAssignValues;
    /**
     * Caption for the furnace-name row; it stays enabled in both modes.
     */
    private JLabel jLabel10;
    private JLabel jLabel18;
    /**
     * Chooser for the coil-number variable; commitChanges checks it in both modes.
     */
    private DesignVariableTextField coilNumber;
    /**
     * Chooser for the name of a design component, limited to Furnace components in
     * initializeCustomizer.
     */
    private DesignComponentNameField furnaceName;
    /**
     * The seven array labels and their seven text fields below are switched on and off together by
     * enableDisableAssignValues.
     */
    private JLabel labelSlabDist;
    private JLabel labelSlabTemp;
    private DesignVariableTextField slabTemps;
    private JLabel labelSlabEnth;
    private DesignVariableTextField slabEnthalpies;
    private JRadioButton radioReadValues;
    private JRadioButton radioAssignValues;
    private DesignVariableTextField slabDistances;
    private JLabel labelZoneTemps;
    private DesignVariableTextField zoneTemps;
    private JLabel labelSlabTime;
    private DesignVariableTextField slabTimes;
    private JLabel labelTopTemps;
    private DesignVariableTextField furnaceTopTemps;
    private JLabel labelBottomTemps;
    private DesignVariableTextField furnaceBottomTemps;

    /**
     * Creates new form SlabProfilesCustomizer
     */
    public SlabProfilesCustomizer() {
        // Builds and lays out the widgets only; they show no bean values until
        // initializeCustomizer runs.
        initComponents();
    }

    /*
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Every widget is created before any text, listener or layout is applied, because the
        // layout code below refers to all of them.
        buttonGroupAssignValues = new ButtonGroup();
        jLabel10 = new JLabel();
        jLabel18 = new JLabel();
        coilNumber = new DesignVariableTextField();
        furnaceName = new DesignComponentNameField();
        labelSlabDist = new JLabel();
        labelSlabTemp = new JLabel();
        slabTemps = new DesignVariableTextField();
        labelSlabEnth = new JLabel();
        slabEnthalpies = new DesignVariableTextField();
        radioReadValues = new JRadioButton();
        radioAssignValues = new JRadioButton();
        slabDistances = new DesignVariableTextField();
        labelZoneTemps = new JLabel();
        zoneTemps = new DesignVariableTextField();
        labelSlabTime = new JLabel();
        slabTimes = new DesignVariableTextField();
        labelTopTemps = new JLabel();
        furnaceTopTemps = new DesignVariableTextField();
        labelBottomTemps = new JLabel();
        furnaceBottomTemps = new DesignVariableTextField();

        jLabel10.setText("Furnace :");

        jLabel18.setText("Coil Number :");

        labelSlabDist.setText("Slab Distances :");
        // The array labels start greyed out, matching read mode; enableDisableAssignValues later
        // sets labels and fields from the radio state.
        labelSlabDist.setEnabled(false);

        labelSlabTemp.setText("Slab Temps :");
        labelSlabTemp.setEnabled(false);

        labelSlabEnth.setText("Slab Enthalpies :");
        labelSlabEnth.setEnabled(false);

        // Joining the group makes the selection exclusive; before initializeCustomizer runs,
        // neither button is selected.
        buttonGroupAssignValues.add(radioReadValues);
        radioReadValues.setText("Read Values");
        // Both listeners call the same refresh, which reads only radioAssignValues, so it does not
        // matter which button fired.
        radioReadValues.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radioReadValuesActionPerformed(evt);
            }
        });

        buttonGroupAssignValues.add(radioAssignValues);
        radioAssignValues.setText("Assign Values");
        radioAssignValues.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radioAssignValuesActionPerformed(evt);
            }
        });

        labelZoneTemps.setText("Zone Temps :");
        labelZoneTemps.setEnabled(false);

        labelSlabTime.setText("Slab Times :");
        labelSlabTime.setEnabled(false);

        labelTopTemps.setText("Furnace Top Temps :");
        labelTopTemps.setEnabled(false);

        labelBottomTemps.setText("Furnace Bot Temps :");
        labelBottomTemps.setEnabled(false);

        // Horizontally the form has three bands, each a label column followed by a field column:
        // furnace and coil with the radio row, then the four slab arrays, then the three furnace
        // and zone temperature arrays. The first two field groups are created non-resizable (the
        // false argument), so the fields in each group share one width, at least the 476-pixel
        // preferred width given to coilNumber or slabTemps. The last group is resizable, so its
        // three fields stretch with the panel. The radio row ends in a 0..293..MAX gap that
        // absorbs the spare width.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel10)
                            .addComponent(jLabel18))
                        .addGap(29, 29, 29)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(radioReadValues)
                                .addGap(18, 18, 18)
                                .addComponent(radioAssignValues)
                                .addGap(0, 293, Short.MAX_VALUE))
                            .addGroup(GroupLayout.Alignment.TRAILING,
                                layout.createSequentialGroup()
                                    .addGap(0, 0, Short.MAX_VALUE)
                                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(coilNumber, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 476, Short.MAX_VALUE)
                                        .addComponent(furnaceName, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(labelSlabTemp)
                            .addComponent(labelSlabDist)
                            .addComponent(labelSlabEnth)
                            .addComponent(labelSlabTime))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 53, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(slabTemps, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 476, Short.MAX_VALUE)
                            .addComponent(slabTimes, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(slabDistances, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(slabEnthalpies, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(labelTopTemps)
                            .addComponent(labelBottomTemps)
                            .addComponent(labelZoneTemps))
                        .addGap(25, 25, 25)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(furnaceBottomTemps, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(furnaceTopTemps, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(zoneTemps, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );
        // Vertically the rows stack from the top as furnace, coil, radios, slab distances, times,
        // temps, enthalpies, top temps, bottom temps and zone temps. Each field is fixed at its
        // preferred height. The final container gap can grow to Short.MAX_VALUE, so extra panel
        // height collects below the last row instead of spreading the rows apart.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel10)
                    .addComponent(furnaceName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(coilNumber, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel18))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(radioReadValues)
                    .addComponent(radioAssignValues))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(labelSlabDist, GroupLayout.Alignment.TRAILING)
                    .addComponent(slabDistances, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(labelSlabTime, GroupLayout.Alignment.TRAILING)
                    .addComponent(slabTimes, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(slabTemps, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelSlabTemp))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(slabEnthalpies, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelSlabEnth))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(furnaceTopTemps, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelTopTemps))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(furnaceBottomTemps, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelBottomTemps))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(labelZoneTemps, GroupLayout.Alignment.TRAILING)
                    .addComponent(zoneTemps, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Ignores the event and re-derives the enabled state from the current selection.
     */
    private void radioReadValuesActionPerformed(ActionEvent evt) {
        enableDisableAssignValues();
    }

    /**
     * Same refresh as the read button; the event is not used.
     */
    private void radioAssignValuesActionPerformed(ActionEvent evt) {
        enableDisableAssignValues();
    }

    /**
     * Enables the seven array labels and the seven array fields only when "Assign Values" is
     * selected. If neither button is selected, assign is false and all fourteen are disabled. The
     * furnace and coil rows are never touched here.
     */
    private void enableDisableAssignValues() {
        boolean assign = radioAssignValues.isSelected();
        labelSlabDist.setEnabled(assign);
        labelSlabTime.setEnabled(assign);
        labelSlabTemp.setEnabled(assign);
        labelSlabEnth.setEnabled(assign);
        labelZoneTemps.setEnabled(assign);
        labelTopTemps.setEnabled(assign);
        labelBottomTemps.setEnabled(assign);
        slabDistances.setEnabled(assign);
        slabTimes.setEnabled(assign);
        slabTemps.setEnabled(assign);
        slabEnthalpies.setEnabled(assign);
        zoneTemps.setEnabled(assign);
        furnaceTopTemps.setEnabled(assign);
        furnaceBottomTemps.setEnabled(assign);
    }

    /**
     * Loads the bean into the form. The cast assumes getBean returns a SlabProfiles and throws
     * ClassCastException otherwise.
     */
    protected void initializeCustomizer() {
        SlabProfiles slabProfiles = (SlabProfiles) getBean();

        // The buttons are set as opposites of getIsAssign, so exactly one ends up selected.
        radioReadValues.setSelected(!slabProfiles.getIsAssign());
        radioAssignValues.setSelected(slabProfiles.getIsAssign());
        // Called directly because setSelected does not fire ActionEvents, so the listeners above
        // would not refresh the enabled state on their own.
        enableDisableAssignValues();

        // Limits the chooser to components of the Furnace class before the stored name and the
        // design are applied.
        furnaceName.setComponentTypes(new Class[]{Furnace.class});
        furnaceName.setComponentName(slabProfiles.getFurnaceModel());
        furnaceName.setDesign(slabProfiles.getDesign());
        furnaceName.setCallingBean(bean);

        // The coil field uses variable type 1, while all seven array fields below use type 3.
        // commitChanges matches this by checking the coil with isValidNumberVariable and the
        // arrays with isValidNumberArrayVariable.
        coilNumber.setVariableType(1);
        coilNumber.setDesign(slabProfiles.getDesign());
        // Shows the bean's stored coil variable. Each field below follows the same steps: set the
        // type, set the design, then select the bean's current value.
        coilNumber.setSelectedVariable(slabProfiles.getCoilNumber());

        // Array fields are filled even in read mode, so previously saved arrays reappear if the
        // user switches to assign.
        slabDistances.setVariableType(3);
        slabDistances.setDesign(slabProfiles.getDesign());
        slabDistances.setSelectedVariable(slabProfiles.getSlabDistances());

        slabTimes.setVariableType(3);
        slabTimes.setDesign(slabProfiles.getDesign());
        slabTimes.setSelectedVariable(slabProfiles.getSlabTimes());

        slabTemps.setVariableType(3);
        slabTemps.setDesign(slabProfiles.getDesign());
        slabTemps.setSelectedVariable(slabProfiles.getSlabTemps());

        slabEnthalpies.setVariableType(3);
        slabEnthalpies.setDesign(slabProfiles.getDesign());
        slabEnthalpies.setSelectedVariable(slabProfiles.getSlabEnthalpies());

        furnaceTopTemps.setVariableType(3);
        furnaceTopTemps.setDesign(slabProfiles.getDesign());
        furnaceTopTemps.setSelectedVariable(slabProfiles.getTopTemps());

        furnaceBottomTemps.setVariableType(3);
        furnaceBottomTemps.setDesign(slabProfiles.getDesign());
        furnaceBottomTemps.setSelectedVariable(slabProfiles.getBottomTemps());

        zoneTemps.setVariableType(3);
        zoneTemps.setDesign(slabProfiles.getDesign());
        zoneTemps.setSelectedVariable(slabProfiles.getZoneTemps());
    }

    /**
     * Validates in a fixed order: furnace, coil, then the seven arrays in assign mode only. The
     * first failure shows an error dialog and returns false before any setter runs, so a rejected
     * commit never partly updates the bean. Returns true after all ten properties are written.
     */
    public boolean commitChanges() {
        SlabProfiles slabProfiles = (SlabProfiles) getBean();

        // Resolves the typed name in the bean's design; an unknown name gives null, which the next
        // check rejects.
        DesignComponent dc = slabProfiles.getDesign().getComponentFromName(furnaceName.getComponentName());

        //check design component
        if ((dc == null) || (dc.getGAppBean().getClass() != Furnace.class)) {
            // Reached when the name is unknown or the component's bean is not exactly Furnace. The
            // getClass comparison is exact, so a subclass of Furnace is also rejected.
            JOptionPane.showMessageDialog(this, "Enter a valid furnace model component name.", "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The coil number is required in both read and assign mode.
        if (!slabProfiles.getDesign().isValidNumberVariable(coilNumber.getSelectedVariable())) {
            JOptionPane.showMessageDialog(this, "Enter a valid coil number.", "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // In read mode all seven array checks are skipped. For example, with "Read Values"
        // selected and an empty slabTimes field, the commit still succeeds.
        if (radioAssignValues.isSelected()) {
            // Checks run in on-screen order apart from zone temps, which is checked before top and
            // bottom temps, so the first invalid array in that order decides which message
            // appears.
            if (!slabProfiles.getDesign().isValidNumberArrayVariable(slabDistances.getSelectedVariable())) {
                JOptionPane.showMessageDialog(this, "Enter a valid array of slab distances.", "Error",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (!slabProfiles.getDesign().isValidNumberArrayVariable(slabTimes.getSelectedVariable())) {
                JOptionPane.showMessageDialog(this, "Enter a valid array of slab heating times.", "Error",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (!slabProfiles.getDesign().isValidNumberArrayVariable(slabTemps.getSelectedVariable())) {
                JOptionPane.showMessageDialog(this, "Enter a valid array of slab temperatures.", "Error",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (!slabProfiles.getDesign().isValidNumberArrayVariable(slabEnthalpies.getSelectedVariable())) {
                JOptionPane.showMessageDialog(this, "Enter a valid array of slab enthalpies.", "Error",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (!slabProfiles.getDesign().isValidNumberArrayVariable(zoneTemps.getSelectedVariable())) {
                JOptionPane.showMessageDialog(this, "Enter a valid array of zone temps.", "Error",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (!slabProfiles.getDesign().isValidNumberArrayVariable(furnaceTopTemps.getSelectedVariable())) {
                JOptionPane.showMessageDialog(this, "Enter a valid array of furnace top temps.", "Error",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (!slabProfiles.getDesign().isValidNumberArrayVariable(furnaceBottomTemps.getSelectedVariable())) {
                JOptionPane.showMessageDialog(this, "Enter a valid array of furnace bottom temps.", "Error",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        // Runs only after every applicable check has passed. The mode flag comes straight from
        // radioAssignValues.
        slabProfiles.setFurnaceModel(furnaceName.getComponentName());
        slabProfiles.setIsAssign(radioAssignValues.isSelected());
        slabProfiles.setCoilNumber(coilNumber.getSelectedVariable());
        // All seven arrays are written whatever the mode, so in read mode whatever the unchecked
        // fields hold is stored on the bean too.
        slabProfiles.setSlabDistances(slabDistances.getSelectedVariable());
        slabProfiles.setSlabTimes(slabTimes.getSelectedVariable());
        slabProfiles.setSlabTemps(slabTemps.getSelectedVariable());
        slabProfiles.setSlabEnthalpies(slabEnthalpies.getSelectedVariable());
        slabProfiles.setZoneTemps(zoneTemps.getSelectedVariable());
        slabProfiles.setTopTemps(furnaceTopTemps.getSelectedVariable());
        slabProfiles.setBottomTemps(furnaceBottomTemps.getSelectedVariable());

        // Reaching this line means the bean now matches the form.
        return true;
    }

}
