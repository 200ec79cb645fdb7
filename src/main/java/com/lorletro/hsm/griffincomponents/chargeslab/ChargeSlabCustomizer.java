/*
 * Builds a two-column form of labelled fields for a ChargeSlab bean, fills it from the bean, and
 * writes the entries back on commit. Both initializeCustomizer and commitChanges cast getBean() to
 * ChargeSlab, so the bean must be one before either runs. commitChanges checks the furnace name
 * first, then each entry from top to bottom, and runs the setters only after all of them pass.
 * Each field holds the text of a design variable, and the setters receive that text, not a parsed
 * number.
 */
package com.lorletro.hsm.griffincomponents.chargeslab;

import com.griffinopensystems.design.DesignComponent;
import com.griffinopensystems.design.gui.DesignComponentNameField;
import com.griffinopensystems.design.gui.DesignVariableTextField;
import com.griffinopensystems.design.gui.GAppBeanCustomizer;
import com.lorletro.hsm.griffincomponents.furnace.Furnace;

import java.awt.Component;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

/**
 * Property editor for a ChargeSlab bean. It selects the furnace component and the number
 * variables that describe the slab being charged, and writes them back only when all of them pass
 * validation.
 */
public class ChargeSlabCustomizer extends GAppBeanCustomizer
{
	/**
	 * Holds the furnace component's name as text; commitChanges looks it up in the design and
	 * accepts only a Furnace.
	 */
	private DesignComponentNameField furnaceNameF;
	/**
	 * This and the following fields each hold one slab input; the label and field arrays in
	 * initComponents list them in this same order.
	 */
	private DesignVariableTextField coilNumTF;
	private DesignVariableTextField slabPositionTF;
	private DesignVariableTextField slabTempTF;
	private DesignVariableTextField furnaceSideTF;
	private DesignVariableTextField slabLengthTF;
	private DesignVariableTextField slabWidthTF;
	private DesignVariableTextField slabThicknessTF;
	private DesignVariableTextField slabWeightTF;
	private DesignVariableTextField aimR5TempTF;
	private DesignVariableTextField percentCTF;
	private DesignVariableTextField percentSiTF;
	private DesignVariableTextField percentMnTF;
	private DesignVariableTextField percentCoTF;
	private DesignVariableTextField optAimExtractTF;
	private DesignVariableTextField triplePassTF;
	private DesignVariableTextField minResidenceTimeTF;
	private DesignVariableTextField chargeLocationIndexTF;

	public ChargeSlabCustomizer()
	{
		initComponents();
	}

	/**
	 * Runs from the constructor, so the fields start with no design or variable;
	 * initializeCustomizer fills them.
	 */
	private void initComponents()
	{
		furnaceNameF = new DesignComponentNameField();
		coilNumTF = new DesignVariableTextField();
		slabPositionTF = new DesignVariableTextField();
		slabTempTF = new DesignVariableTextField();
		furnaceSideTF = new DesignVariableTextField();
		slabLengthTF = new DesignVariableTextField();
		slabWidthTF = new DesignVariableTextField();
		slabThicknessTF = new DesignVariableTextField();
		slabWeightTF = new DesignVariableTextField();
		aimR5TempTF = new DesignVariableTextField();
		percentCTF = new DesignVariableTextField();
		percentSiTF = new DesignVariableTextField();
		percentMnTF = new DesignVariableTextField();
		percentCoTF = new DesignVariableTextField();
		optAimExtractTF = new DesignVariableTextField();
		triplePassTF = new DesignVariableTextField();
		minResidenceTimeTF = new DesignVariableTextField();
		chargeLocationIndexTF = new DesignVariableTextField();

		// One row per bean property, each label beside its field, top to bottom in this order.
		String[] labels = { "Furnace :", "Coil Number :", "Slab Position :", "Slab Temp :",
				"Furnace Side (A, B or variable) :", "Slab Length :", "Slab Width :", "Slab Thickness :",
				"Slab Weight :", "Aim R5 Temp :", "% C :", "% Si :", "% Mn :", "% Co :",
				"Opt. Aim Extract Temp :", "Triple Pass :", "Min Residence Time :",
				"Charge Location Index (optional) :" };
		// Must match labels entry for entry: the loop indexes this array by the label count, so a
		// missing field throws ArrayIndexOutOfBoundsException and a misplaced one sits beside the
		// wrong label.
		Component[] fields = { furnaceNameF, coilNumTF, slabPositionTF, slabTempTF, furnaceSideTF,
				slabLengthTF, slabWidthTF, slabThicknessTF, slabWeightTF, aimR5TempTF, percentCTF,
				percentSiTF, percentMnTF, percentCoTF, optAimExtractTF, triplePassTF,
				minResidenceTimeTF, chargeLocationIndexTF };

		// Labels share one column and fields another. Fields may stretch sideways, but rows keep
		// their preferred height.
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		// Each component goes into a column here and into a row group below, since GroupLayout
		// needs every component in both a horizontal and a vertical group.
		GroupLayout.ParallelGroup labelColumn = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		GroupLayout.ParallelGroup fieldColumn = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		GroupLayout.SequentialGroup rows = layout.createSequentialGroup().addContainerGap();
		for (int i = 0; i < labels.length; i++) {
			JLabel label = new JLabel(labels[i]);
			labelColumn.addComponent(label);
			// Horizontally a field starts at its default width, prefers 277 pixels and may grow
			// without limit.
			fieldColumn.addComponent(fields[i], GroupLayout.DEFAULT_SIZE, 277, Short.MAX_VALUE);
			// A related gap goes only between rows, so the first row follows the container gap
			// directly.
			if (i > 0) {
				rows.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
			}
			// The label and field of one row share a parallel group aligned on their trailing
			// edges.
			rows.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(label)
					.addComponent(fields[i], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
							GroupLayout.PREFERRED_SIZE));
		}
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(labelColumn)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(fieldColumn)
						.addContainerGap()));
		// The closing container gap may stretch without limit, so spare height collects below the
		// last row instead of spreading the rows apart.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(rows.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
	}

	/**
	 * Loads the bean's current values into the fields. Each field gets the bean's design so it can
	 * offer that design's variables.
	 */
	protected void initializeCustomizer() {
		ChargeSlab chargeSlab = (ChargeSlab)getBean();
		// Restricts the name picker to Furnace components.
		furnaceNameF.setComponentTypes(new Class[] { Furnace.class });
		furnaceNameF.setComponentName(chargeSlab.getFurnaceModel());
		furnaceNameF.setDesign(chargeSlab.getDesign());
		furnaceNameF.setCallingBean(bean);

		// Every slab input is a single number, so all fields use variable type 1.
		initField(coilNumTF, chargeSlab.getCoilNumber());
		initField(slabPositionTF, chargeSlab.getSlabPosition());
		initField(slabTempTF, chargeSlab.getSlabTemp());
		initField(furnaceSideTF, chargeSlab.getFurnaceSide());
		initField(slabLengthTF, chargeSlab.getSlabLength());
		initField(slabWidthTF, chargeSlab.getSlabWidth());
		initField(slabThicknessTF, chargeSlab.getSlabThickness());
		initField(slabWeightTF, chargeSlab.getSlabWeight());
		initField(aimR5TempTF, chargeSlab.getAimR5Temp());
		initField(percentCTF, chargeSlab.getPercentC());
		initField(percentSiTF, chargeSlab.getPercentSi());
		initField(percentMnTF, chargeSlab.getPercentMn());
		initField(percentCoTF, chargeSlab.getPercentCo());
		initField(optAimExtractTF, chargeSlab.getOptAimExtractT());
		initField(triplePassTF, chargeSlab.getTriplePass());
		initField(minResidenceTimeTF, chargeSlab.getMinResidenceTime());
		// The charge location index has no initializer on the bean, so it may be null.
		initField(chargeLocationIndexTF,
				chargeSlab.getChargeLocationIndex() != null ? chargeSlab.getChargeLocationIndex() : "");
	}

	/**
	 * Reads the bean again on every call, so each field is bound to the design of the bean being
	 * edited.
	 */
	private void initField(DesignVariableTextField field, String variable) {
		// Type 1 is the single-number type, matching the isValidNumber checks in commitChanges.
		field.setVariableType(1);
		field.setDesign(((ChargeSlab)getBean()).getDesign());
		field.setSelectedVariable(variable);
	}

	/**
	 * Returns false and shows one error dialog for the first invalid entry. Nothing is written to
	 * the bean unless every check passes, so a rejected commit leaves the bean as it was.
	 */
	public boolean commitChanges() {
		ChargeSlab chargeSlab = (ChargeSlab)getBean();
		// A name that matches no component gives null. The class match is exact, so a subclass of
		// Furnace is rejected too.
		DesignComponent dc = chargeSlab.getDesign().getComponentFromName(furnaceNameF.getComponentName());
		// The null test short-circuits, so getGAppBean is called only on a component that was
		// found.
		if ((dc == null) || (dc.getGAppBean().getClass() != Furnace.class)) {
			JOptionPane.showMessageDialog(this, "Enter a valid furnace model component name.", "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Each || chain stops at its first failed check, so isValidNumber shows at most one
		// dialog, and the topmost bad entry is the one reported.
		if (!isValidNumber(coilNumTF, "coil number")
				|| !isValidNumber(slabPositionTF, "slab position")
				|| !isValidNumber(slabTempTF, "slab temperature")) {
			return false;
		}
		// The furnace side may also be the constant "A" or "B", as ChargeSlab resolves it.
		String side = furnaceSideTF.getSelectedVariable();
		// The comparison is case-sensitive, so a lowercase a goes to the variable check. side is
		// read once and stored by setFurnaceSide below, so the value checked is the value saved.
		if (!side.equals("A") && !side.equals("B") && !isValidNumber(furnaceSideTF, "furnace side (A, B or a variable)")) {
			return false;
		}
		if (!isValidNumber(slabLengthTF, "slab length")
				|| !isValidNumber(slabWidthTF, "slab width")
				|| !isValidNumber(slabThicknessTF, "slab thickness")
				|| !isValidNumber(slabWeightTF, "slab weight")
				|| !isValidNumber(aimR5TempTF, "aim R5 temperature")
				|| !isValidNumber(percentCTF, "percent C")
				|| !isValidNumber(percentSiTF, "percent Si")
				|| !isValidNumber(percentMnTF, "percent Mn")
				|| !isValidNumber(percentCoTF, "percent Co")
				|| !isValidNumber(optAimExtractTF, "optimum aim extract temperature")
				|| !isValidNumber(triplePassTF, "triple pass")
				|| !isValidNumber(minResidenceTimeTF, "minimum residence time")) {
			return false;
		}
		// The charge location index is optional: empty means unspecified.
		if (!chargeLocationIndexTF.getSelectedVariable().isEmpty()
				&& !isValidNumber(chargeLocationIndexTF, "charge location index")) {
			return false;
		}

		// Setters run only after all checks have passed.
		chargeSlab.setFurnaceModel(furnaceNameF.getComponentName());
		chargeSlab.setCoilNumber(coilNumTF.getSelectedVariable());
		chargeSlab.setSlabPosition(slabPositionTF.getSelectedVariable());
		chargeSlab.setSlabTemp(slabTempTF.getSelectedVariable());
		chargeSlab.setFurnaceSide(side);
		chargeSlab.setSlabLength(slabLengthTF.getSelectedVariable());
		chargeSlab.setSlabWidth(slabWidthTF.getSelectedVariable());
		chargeSlab.setSlabThickness(slabThicknessTF.getSelectedVariable());
		chargeSlab.setSlabWeight(slabWeightTF.getSelectedVariable());
		chargeSlab.setAimR5Temp(aimR5TempTF.getSelectedVariable());
		chargeSlab.setPercentC(percentCTF.getSelectedVariable());
		chargeSlab.setPercentSi(percentSiTF.getSelectedVariable());
		chargeSlab.setPercentMn(percentMnTF.getSelectedVariable());
		chargeSlab.setPercentCo(percentCoTF.getSelectedVariable());
		chargeSlab.setOptAimExtractT(optAimExtractTF.getSelectedVariable());
		chargeSlab.setTriplePass(triplePassTF.getSelectedVariable());
		chargeSlab.setMinResidenceTime(minResidenceTimeTF.getSelectedVariable());
		// An empty entry is passed on as the empty string, not null.
		chargeSlab.setChargeLocationIndex(chargeLocationIndexTF.getSelectedVariable());

		// Reached only when every check passed and every setter ran.
		return true;
	}

	/**
	 * Shows an error naming the entry and returns false when the field holds no valid number
	 * variable.
	 */
	private boolean isValidNumber(DesignVariableTextField field, String entryName) {
		// Validity is decided by the bean's design from the text exactly as entered.
		if (((ChargeSlab)getBean()).getDesign().isValidNumberVariable(field.getSelectedVariable())) {
			return true;
		}
		// The dialog is modal, so this returns only after it is dismissed. Example: entryName slab
		// width gives the message Enter a valid slab width.
		JOptionPane.showMessageDialog(this, "Enter a valid " + entryName + ".", "Error", JOptionPane.ERROR_MESSAGE);
		return false;
	}
}
