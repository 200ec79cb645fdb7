/*
 * Edits a SlabOpt bean in the designer. initializeCustomizer copies the bean's two mode flags,
 * furnace component name and variable names into check boxes and a column of entry fields, and
 * commitChanges checks the entries and writes them all back. Both check boxes share one listener
 * that runs enableDisableFields, which greys out each field row together with its label according
 * to the mode. The fields and labels arrays are filled in the same order in initComponents, and
 * both the layout and enableDisableFields rely on that index pairing. Each check asks the bean's
 * design whether an entry names a number or number-array variable, and stops at the first failure
 * with an error dialog.
 */
package com.lorletro.hsm.griffincomponents.slabopt;

import com.griffinopensystems.design.DesignComponent;
import com.griffinopensystems.design.gui.DesignComponentNameField;
import com.griffinopensystems.design.gui.DesignVariableTextField;
import com.griffinopensystems.design.gui.GAppBeanCustomizer;
import com.lorletro.hsm.griffincomponents.furnace.Furnace;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

/**
 * Customizer for SlabOpt. The pacing check box switches between taking the slab from a furnace
 * model component (furnace and slab index) and taking it from per-slab inputs; the single-pass
 * check box enables the furnace temperature inputs. Only the inputs of the selected modes are
 * checked, but all of them are written back.
 */
public class SlabOptCustomizer extends GAppBeanCustomizer {

  /**
   * Selected means the slab comes from the furnace model: the furnace name and slab index are
   * enabled and checked, and the eleven per-slab entries are greyed out and skipped by
   * commitChanges.
   */
  private JCheckBox pacingCB;
  /**
   * Selected enables and checks the three temperature arrays and the waste gas temperature; when
   * cleared, those four are greyed out and skipped.
   */
  private JCheckBox singlePassCB;
  /**
   * Holds a design component name rather than a variable; initializeCustomizer limits its picker
   * to Furnace components, and commitChanges checks that the name resolves to one.
   */
  private DesignComponentNameField furnaceNameF;
  private DesignVariableTextField slabIndexTF;
  private DesignVariableTextField residenceTimeTF;
  private DesignVariableTextField aimExtractTF;
  private DesignVariableTextField furnaceNumTF;
  private DesignVariableTextField coilNumTF;
  private DesignVariableTextField slabPositionTF;
  private DesignVariableTextField chargeTempTF;
  private DesignVariableTextField slabLengthTF;
  private DesignVariableTextField slabWidthTF;
  private DesignVariableTextField slabThicknessTF;
  private DesignVariableTextField slabWeightTF;
  private DesignVariableTextField percentCTF;
  private DesignVariableTextField percentSiTF;
  private DesignVariableTextField percentMnTF;
  private DesignVariableTextField zoneTempsTF;
  private DesignVariableTextField profileTCTF;
  private DesignVariableTextField dualZoneTempsTF;
  private DesignVariableTextField wasteGasTempTF;
  /** Field rows in screen order, each with its label at the same index. */
  private Component[] fields;
  /**
   * Built in initComponents from labelTexts, one per entry in fields; enableDisableFields greys
   * label i together with field i.
   */
  private JLabel[] labels;

  /**
   * Only widgets and layout are built here; no bean is read until initializeCustomizer fills the
   * fields from getBean().
   */
  public SlabOptCustomizer() {
    initComponents();
  }

  private void initComponents() {
    pacingCB = new JCheckBox("Pacing (slab from furnace model)");
    singlePassCB = new JCheckBox("Single Pass Furnace");
    furnaceNameF = new DesignComponentNameField();
    slabIndexTF = new DesignVariableTextField();
    residenceTimeTF = new DesignVariableTextField();
    aimExtractTF = new DesignVariableTextField();
    furnaceNumTF = new DesignVariableTextField();
    coilNumTF = new DesignVariableTextField();
    slabPositionTF = new DesignVariableTextField();
    chargeTempTF = new DesignVariableTextField();
    slabLengthTF = new DesignVariableTextField();
    slabWidthTF = new DesignVariableTextField();
    slabThicknessTF = new DesignVariableTextField();
    slabWeightTF = new DesignVariableTextField();
    percentCTF = new DesignVariableTextField();
    percentSiTF = new DesignVariableTextField();
    percentMnTF = new DesignVariableTextField();
    zoneTempsTF = new DesignVariableTextField();
    profileTCTF = new DesignVariableTextField();
    dualZoneTempsTF = new DesignVariableTextField();
    wasteGasTempTF = new DesignVariableTextField();

    // setSelected does not fire these, so initializeCustomizer calls enableDisableFields itself.
    ActionListener modeListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        enableDisableFields();
      }
    };
    pacingCB.addActionListener(modeListener);
    singlePassCB.addActionListener(modeListener);

    // labelTexts and fields must keep the same length and order, because the loop below runs over
    // labels.length and pairs labelTexts[i] with fields[i]; a field without its label text would
    // never be placed in the layout.
    String[] labelTexts = {"Furnace :", "Slab Index :", "Residence Time :", "Aim Extract Temp :",
                           "Furnace Number :", "Coil Number :", "Slab Position :", "Charge Temp :",
                           "Slab Length :", "Slab Width :", "Slab Thickness :", "Slab Weight :",
                           "% C :", "% Si :", "% Mn :", "Zone Temps :", "Profile Thermocouples :",
                           "Dual Zone Temps :", "Waste Gas Temp :"};
    fields = new Component[] {furnaceNameF, slabIndexTF, residenceTimeTF, aimExtractTF, furnaceNumTF,
                              coilNumTF, slabPositionTF, chargeTempTF, slabLengthTF, slabWidthTF,
                              slabThicknessTF, slabWeightTF, percentCTF, percentSiTF, percentMnTF,
                              zoneTempsTF, profileTCTF, dualZoneTempsTF, wasteGasTempTF};
    labels = new JLabel[labelTexts.length];

    // The two check boxes sit on the first row; below them labels share one column and fields
    // another. Fields may stretch sideways, but rows keep their preferred height.
    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    GroupLayout.ParallelGroup labelColumn = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
    GroupLayout.ParallelGroup fieldColumn = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
    GroupLayout.SequentialGroup rows = layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(pacingCB)
                  .addComponent(singlePassCB))
        .addGap(18, 18, 18);
    // Each pass adds one row: the label goes into the label column, and the field goes into the
    // field column with a preferred width of 277 that can grow up to Short.MAX_VALUE; a row group
    // then joins both to the vertical sequence.
    for (int i = 0; i < labels.length; i++) {
      labels[i] = new JLabel(labelTexts[i]);
      labelColumn.addComponent(labels[i]);
      fieldColumn.addComponent(fields[i], GroupLayout.DEFAULT_SIZE, 277, Short.MAX_VALUE);
      // The first row gets no gap because it already follows the fixed 18-pixel gap under the
      // check boxes; later rows get the related-component spacing.
      if (i > 0) {
        rows.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
      }
      rows.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(labels[i])
                    .addComponent(fields[i], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                  GroupLayout.PREFERRED_SIZE));
    }
    // The check box row and the label/field grid sit in one leading group, so they share the left
    // edge; an unrelated-size gap separates the label and field columns.
    layout.setHorizontalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
                  .addContainerGap()
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                      .addComponent(pacingCB)
                                      .addGap(18, 18, 18)
                                      .addComponent(singlePassCB))
                            .addGroup(layout.createSequentialGroup()
                                      .addGroup(labelColumn)
                                      .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                      .addGroup(fieldColumn)))
                  .addContainerGap()));
    // The closing container gap can grow without limit, so extra height collects below the last
    // row instead of spreading the rows apart.
    layout.setVerticalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(rows.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
  }

  /**
   * Pacing enables the furnace and slab index and disables the per-slab inputs; single pass
   * enables the furnace temperature inputs. It reads the check boxes, so set them first.
   */
  private void enableDisableFields() {
    boolean pacing = pacingCB.isSelected();
    boolean singlePass = singlePassCB.isSelected();
    // Fields are matched by identity against the field members, and labels[i] follows fields[i].
    // For example, with pacing on and single pass off, the furnace name, slab index, residence
    // time and aim extract are on, while the eleven per-slab entries and the four temperature
    // entries are off.
    for (int i = 0; i < fields.length; i++) {
      Component field = fields[i];
      boolean enable;
      if (field == furnaceNameF || field == slabIndexTF) {
        enable = pacing;
      } else if (field == residenceTimeTF || field == aimExtractTF) {
        enable = true;
      } else if (field == zoneTempsTF || field == profileTCTF || field == dualZoneTempsTF
                 || field == wasteGasTempTF) {
        enable = singlePass;
      } else {
        // Everything not named above, the eleven entries from furnace number to % Mn, follows
        // !pacing; a field added to the arrays without its own branch lands here as well.
        enable = !pacing;
      }
      field.setEnabled(enable);
      labels[i].setEnabled(enable);
    }
  }

  protected void initializeCustomizer() {
    // getBean() must hold a SlabOpt, or the cast throws ClassCastException.
    SlabOpt slabOpt = (SlabOpt) getBean();

    pacingCB.setSelected(slabOpt.getIsPacing());
    singlePassCB.setSelected(slabOpt.getIsSinglePass());
    // A bean saved with pacing on therefore opens with its per-slab entries already greyed out,
    // without any click.
    enableDisableFields();

    // Only Furnace components are offered in the picker.
    furnaceNameF.setComponentTypes(new Class[] {Furnace.class});
    // The stored name is shown as is; it is checked against the design only in commitChanges, and
    // only in pacing mode.
    furnaceNameF.setComponentName(slabOpt.getFurnaceModel());
    furnaceNameF.setDesign(slabOpt.getDesign());
    furnaceNameF.setCallingBean(bean);

    // number variables are type 1, number arrays type 3
    initField(slabIndexTF, 1, slabOpt.getSlabIndex());
    initField(residenceTimeTF, 1, slabOpt.getSlabResidenceTime());
    initField(aimExtractTF, 1, slabOpt.getAimExtractT());
    initField(furnaceNumTF, 1, slabOpt.getFurnaceNumber());
    initField(coilNumTF, 1, slabOpt.getCoilNumber());
    initField(slabPositionTF, 1, slabOpt.getSlabPosition());
    initField(chargeTempTF, 1, slabOpt.getChargeTemp());
    initField(slabLengthTF, 1, slabOpt.getSlabLength());
    initField(slabWidthTF, 1, slabOpt.getSlabWidth());
    initField(slabThicknessTF, 1, slabOpt.getSlabThickness());
    initField(slabWeightTF, 1, slabOpt.getSlabWeight());
    initField(percentCTF, 1, slabOpt.getPercentC());
    initField(percentSiTF, 1, slabOpt.getPercentSi());
    initField(percentMnTF, 1, slabOpt.getPercentMn());
    // The three temperature arrays are typed 3, but the waste gas temperature below is a single
    // number of type 1 even though it is in the same single-pass group, matching the isValidNumber
    // check in commitChanges.
    initField(zoneTempsTF, 3, slabOpt.getZoneTemps());
    initField(profileTCTF, 3, slabOpt.getProfileTC());
    initField(dualZoneTempsTF, 3, slabOpt.getDualZoneTemps());
    initField(wasteGasTempTF, 1, slabOpt.getWasteGasTemp());
  }

  /**
   * Gives one variable field its type, the bean's design and the bean's current variable name; the
   * design is fetched from getBean() on every call, so a bean must already be set.
   */
  private void initField(DesignVariableTextField field, int variableType, String variable) {
    field.setVariableType(variableType);
    field.setDesign(((SlabOpt) getBean()).getDesign());
    field.setSelectedVariable(variable);
  }

  /**
   * Returns false on the first failed check, after showing an error dialog. No setter runs before
   * every check has passed, so a rejected commit leaves the bean as it was.
   */
  public boolean commitChanges() {
    SlabOpt slabOpt = (SlabOpt) getBean();
    // The pacing flag is read once and used for both the checks and the write-back, so the checks
    // always match the mode that gets saved.
    boolean pacing = pacingCB.isSelected();

    // Checks run in screen order: pacing entries, the two shared ones, per-slab entries, then
    // single-pass entries. For example, with pacing on and single pass off, an empty coil number
    // and an invalid zone temps entry both pass unchecked and the method returns true.
    if (pacing) {
      // The class comparison is exact, so a subclass of Furnace is rejected too.
      DesignComponent dc = slabOpt.getDesign().getComponentFromName(furnaceNameF.getComponentName());
      // The null test comes first, so getGAppBean is never called for a name that resolves to
      // nothing.
      if ((dc == null) || (dc.getGAppBean().getClass() != Furnace.class)) {
        JOptionPane.showMessageDialog(this, "Enter a valid furnace model component name.", "Error",
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      if (!isValidNumber(slabIndexTF, "slab index")) {
        return false;
      }
    }

    // Residence time and aim extract temperature are needed in every mode.
    if (!isValidNumber(residenceTimeTF, "slab residence time")
        || !isValidNumber(aimExtractTF, "aim extract temperature")) {
      return false;
    }

    // Because of short-circuit evaluation, none of the eleven checks run in pacing mode; otherwise
    // they stop at the first failure, so only one dialog is shown.
    if (!pacing
        && (!isValidNumber(furnaceNumTF, "furnace number")
            || !isValidNumber(coilNumTF, "coil number")
            || !isValidNumber(slabPositionTF, "slab position")
            || !isValidNumber(chargeTempTF, "slab charge temperature")
            || !isValidNumber(slabLengthTF, "slab length")
            || !isValidNumber(slabWidthTF, "slab width")
            || !isValidNumber(slabThicknessTF, "slab thickness")
            || !isValidNumber(slabWeightTF, "slab weight")
            || !isValidNumber(percentCTF, "percent C")
            || !isValidNumber(percentSiTF, "percent Si")
            || !isValidNumber(percentMnTF, "percent Mn"))) {
      return false;
    }

    // The waste gas temperature is checked as a single number, so naming an array variable there
    // is refused.
    if (singlePassCB.isSelected()
        && (!isValidArray(zoneTempsTF, "array of zone temps")
            || !isValidArray(profileTCTF, "array of profile thermocouples")
            || !isValidArray(dualZoneTempsTF, "array of dual zone temps")
            || !isValidNumber(wasteGasTempTF, "waste gas temperature"))) {
      return false;
    }

    // Everything is written back in every mode, including entries left unchecked.
    slabOpt.setIsPacing(pacing);
    slabOpt.setIsSinglePass(singlePassCB.isSelected());
    slabOpt.setFurnaceModel(furnaceNameF.getComponentName());
    slabOpt.setSlabIndex(slabIndexTF.getSelectedVariable());
    slabOpt.setSlabResidenceTime(residenceTimeTF.getSelectedVariable());
    slabOpt.setAimExtractT(aimExtractTF.getSelectedVariable());
    slabOpt.setFurnaceNumber(furnaceNumTF.getSelectedVariable());
    slabOpt.setCoilNumber(coilNumTF.getSelectedVariable());
    slabOpt.setSlabPosition(slabPositionTF.getSelectedVariable());
    slabOpt.setChargeTemp(chargeTempTF.getSelectedVariable());
    slabOpt.setSlabLength(slabLengthTF.getSelectedVariable());
    slabOpt.setSlabWidth(slabWidthTF.getSelectedVariable());
    slabOpt.setSlabThickness(slabThicknessTF.getSelectedVariable());
    slabOpt.setSlabWeight(slabWeightTF.getSelectedVariable());
    slabOpt.setPercentC(percentCTF.getSelectedVariable());
    slabOpt.setPercentSi(percentSiTF.getSelectedVariable());
    slabOpt.setPercentMn(percentMnTF.getSelectedVariable());
    slabOpt.setZoneTemps(zoneTempsTF.getSelectedVariable());
    slabOpt.setProfileTC(profileTCTF.getSelectedVariable());
    slabOpt.setDualZoneTemps(dualZoneTempsTF.getSelectedVariable());
    slabOpt.setWasteGasTemp(wasteGasTempTF.getSelectedVariable());

    // Reached only after every setter above has run; the result does not say whether any value
    // actually changed.
    return true;
  }

  /**
   * Shows an error naming the entry and returns false when the field holds no valid number
   * variable.
   */
  private boolean isValidNumber(DesignVariableTextField field, String entryName) {
    // The message is built from entryName, so "slab index" gives "Enter a valid slab index."; a
    // name that the design holds as a number array fails this check.
    if (((SlabOpt) getBean()).getDesign().isValidNumberVariable(field.getSelectedVariable())) {
      return true;
    }
    JOptionPane.showMessageDialog(this, "Enter a valid " + entryName + ".", "Error", JOptionPane.ERROR_MESSAGE);
    return false;
  }

  /**
   * Shows an error naming the entry and returns false when the field holds no valid number array
   * variable.
   */
  private boolean isValidArray(DesignVariableTextField field, String entryName) {
    // Identical to isValidNumber except that it uses the design's number-array test, so a single
    // number variable is refused here.
    if (((SlabOpt) getBean()).getDesign().isValidNumberArrayVariable(field.getSelectedVariable())) {
      return true;
    }
    JOptionPane.showMessageDialog(this, "Enter a valid " + entryName + ".", "Error", JOptionPane.ERROR_MESSAGE);
    return false;
  }
}
