/*
 * Provides the Swing form that edits a HeatUpdate bean: one furnace component name field and six
 * design-variable fields. The constructor only builds and lays out labels and fields through
 * initComponents. initializeCustomizer later takes the bean from getBean, casts it to HeatUpdate
 * and loads its current settings into the fields, binding each one to the bean's design.
 * commitChanges checks the furnace name and every variable against that same design, and writes
 * values back to the bean only when every check passes.
 */
package com.lorletro.hsm.griffincomponents.heatupdate;

import com.griffinopensystems.design.DesignComponent;
import com.griffinopensystems.design.gui.DesignComponentNameField;
import com.griffinopensystems.design.gui.DesignVariableTextField;
import com.griffinopensystems.design.gui.GAppBeanCustomizer;
import com.lorletro.hsm.griffincomponents.furnace.Furnace;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

/**
 * Validation and saving use the design of the bean returned by getBean, so both methods rely on
 * the framework having set that bean first.
 */
public class HeatUpdateCustomizer extends GAppBeanCustomizer
{
	private DesignVariableTextField deltaSecsTF;
	private DesignVariableTextField dualZoneTF;
	/**
	 * Holds the name of a component that initializeCustomizer restricts to Furnace, and that
	 * commitChanges resolves against the design.
	 */
	private DesignComponentNameField furnaceNameF;
	/**
	 * The labels carry only fixed captions, and their numbers don't follow row order: jLabel6
	 * captions the Zolo row and jLabel7 the delta time row.
	 */
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JLabel jLabel7;
	private DesignVariableTextField profileTCsTF;
	private DesignVariableTextField wasteTempTF;
	private DesignVariableTextField zoloTempsTF;
	private DesignVariableTextField zoneTempsTF;

	public HeatUpdateCustomizer()
	{
		// No bean values are read here; fields stay empty until initializeCustomizer runs.
		initComponents();
	}

	private void initComponents()
	{
		jLabel1 = new JLabel();
		furnaceNameF = new DesignComponentNameField();
		profileTCsTF = new DesignVariableTextField();
		dualZoneTF = new DesignVariableTextField();
		wasteTempTF = new DesignVariableTextField();
		zoneTempsTF = new DesignVariableTextField();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		jLabel7 = new JLabel();
		deltaSecsTF = new DesignVariableTextField();
		jLabel6 = new JLabel();
		zoloTempsTF = new DesignVariableTextField();

		// Captions are static; the row each one sits on comes from the layout groups below, not
		// from creation order.
		this.jLabel1.setText("Furnace :");

		this.jLabel2.setText("Zone Temps. :");

		this.jLabel3.setText("Profile Thermocouples :");

		this.jLabel4.setText("Dual Zone Temps. :");

		this.jLabel5.setText("Waste Gas Out Temp. :");

		this.jLabel7.setText("Delta Time (Seconds) :");

		this.jLabel6.setText("Zolo Temps :");

		// Fields may stretch sideways, but rows keep their preferred height.
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		// Columns form three blocks. The first four labels share a column followed by an 11-pixel
		// gap. The waste gas and Zolo labels use an UNRELATED preferred gap. The delta label uses
		// a fixed 15-pixel gap. Field left edges can therefore differ between blocks. Every field
		// may widen up to Short.MAX_VALUE, and the profile field prefers 257 pixels.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(this.jLabel1)
												.addComponent(this.jLabel2)
												.addComponent(this.jLabel3)
												.addComponent(this.jLabel4))
										.addGap(11, 11, 11)
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(this.furnaceNameF, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addComponent(this.profileTCsTF, GroupLayout.DEFAULT_SIZE, 257, Short.MAX_VALUE)
												.addComponent(this.dualZoneTF, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addComponent(this.zoneTempsTF, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
								.addGroup(layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(this.jLabel5)
												.addComponent(this.jLabel6))
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(this.zoloTempsTF, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addComponent(this.wasteTempTF, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
								.addGroup(layout.createSequentialGroup()
										.addComponent(this.jLabel7)
										.addGap(15, 15, 15)
										.addComponent(this.deltaSecsTF, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
						.addContainerGap()));

		// Nested TRAILING groups stack rows from the top in this order: furnace, zone temps,
		// profile thermocouples, dual zone, waste gas, Zolo, delta time, with each label
		// bottom-aligned to its field. Fields are held at preferred height, and the profile field
		// prefers 23 pixels. The final container gap can grow, so spare height gathers below the
		// last row.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addGroup(layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
												.addGroup(layout.createSequentialGroup()
														.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
																.addGroup(layout.createSequentialGroup()
																		.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
																				.addComponent(this.jLabel1)
																				.addComponent(this.furnaceNameF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
																		.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(this.zoneTempsTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
																.addComponent(this.jLabel2))
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(this.profileTCsTF, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
												.addComponent(this.jLabel3))
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(this.dualZoneTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addComponent(this.jLabel4))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(this.wasteTempTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(this.jLabel5))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(this.zoloTempsTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(this.jLabel6))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(this.deltaSecsTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(this.jLabel7))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
	}

	/**
	 * Each field gets the bean's design so it can look up names in it, then shows the bean's
	 * current value.
	 */
	protected void initializeCustomizer() {
		HeatUpdate heatUpdate = (HeatUpdate)getBean();
		// Limits the name field to Furnace components. setCallingBean receives the inherited bean
		// field, the same object getBean returned above.
		this.furnaceNameF.setComponentTypes(new Class[] { Furnace.class });
		this.furnaceNameF.setComponentName(heatUpdate.getFurnaceModel());
		this.furnaceNameF.setDesign(heatUpdate.getDesign());
		this.furnaceNameF.setCallingBean(this.bean);

		// The type codes match the checks in commitChanges: fields given 3 are validated as number
		// arrays, and those given 1 as single numbers.
		this.zoneTempsTF.setVariableType(3);
		this.zoneTempsTF.setDesign(heatUpdate.getDesign());
		this.zoneTempsTF.setSelectedVariable(heatUpdate.getZoneTemps());

		this.profileTCsTF.setVariableType(3);
		this.profileTCsTF.setDesign(heatUpdate.getDesign());
		this.profileTCsTF.setSelectedVariable(heatUpdate.getProfileTCs());

		this.dualZoneTF.setVariableType(3);
		this.dualZoneTF.setDesign(heatUpdate.getDesign());
		this.dualZoneTF.setSelectedVariable(heatUpdate.getDualZoneTemps());

		this.wasteTempTF.setVariableType(1);
		this.wasteTempTF.setDesign(heatUpdate.getDesign());
		this.wasteTempTF.setSelectedVariable(heatUpdate.getWasteGasTemp());

		this.zoloTempsTF.setVariableType(3);
		this.zoloTempsTF.setDesign(heatUpdate.getDesign());
		this.zoloTempsTF.setSelectedVariable(heatUpdate.getZoloTemps());

		this.deltaSecsTF.setVariableType(1);
		this.deltaSecsTF.setDesign(heatUpdate.getDesign());
		this.deltaSecsTF.setSelectedVariable(heatUpdate.getDeltaSeconds());
	}

	/**
	 * Checks run in a fixed order: furnace first, then the fields from top to bottom. The first
	 * failure shows an error dialog and returns false with the bean untouched. true is returned
	 * only after all values are written.
	 */
	public boolean commitChanges() {
		HeatUpdate heatUpdate = (HeatUpdate)getBean();
		// Returns null when the design has no component by that name, including an empty or
		// unknown name.
		DesignComponent dc = heatUpdate.getDesign().getComponentFromName(this.furnaceNameF.getComponentName());

		// Uses exact class equality, so a component whose bean is a subclass of Furnace fails this
		// test and gets the furnace error.
		if ((dc != null) && (dc.getGAppBean().getClass() == Furnace.class)) {
			if (!heatUpdate.getDesign().isValidNumberArrayVariable(this.zoneTempsTF.getSelectedVariable())) {
				JOptionPane.showMessageDialog(this, "Enter a valid zone temperature array.", "Error", JOptionPane.ERROR_MESSAGE);

				return false;
			}
			if (!heatUpdate.getDesign().isValidNumberArrayVariable(this.profileTCsTF.getSelectedVariable()))
			{
				JOptionPane.showMessageDialog(this, "Enter a valid profile thermocouples array.", "Error", JOptionPane.ERROR_MESSAGE);

				return false;
			}
			if (!heatUpdate.getDesign().isValidNumberArrayVariable(this.dualZoneTF.getSelectedVariable())) {
				JOptionPane.showMessageDialog(this, "Enter a valid dual zone temperature array.", "Error", JOptionPane.ERROR_MESSAGE);

				return false;
			}
			if (!heatUpdate.getDesign().isValidNumberVariable(this.wasteTempTF.getSelectedVariable())) {
				JOptionPane.showMessageDialog(this, "Enter a valid exit gas temp.", "Error", JOptionPane.ERROR_MESSAGE);

				return false;
			}
			if (!heatUpdate.getDesign().isValidNumberArrayVariable(this.zoloTempsTF.getSelectedVariable())) {
				JOptionPane.showMessageDialog(this, "Enter a valid zolo temp array", "Error", JOptionPane.ERROR_MESSAGE);

				return false;
			}
			if (!heatUpdate.getDesign().isValidNumberVariable(this.deltaSecsTF.getSelectedVariable())) {
				JOptionPane.showMessageDialog(this, "Enter a valid delta time.", "Error", JOptionPane.ERROR_MESSAGE);

				return false;
			}

			// Writing starts only after every check has passed, so a rejected commit never leaves
			// the bean half-updated.
			heatUpdate.setFurnaceModel(this.furnaceNameF.getComponentName());
			heatUpdate.setZoneTemps(this.zoneTempsTF.getSelectedVariable());
			heatUpdate.setProfileTCs(this.profileTCsTF.getSelectedVariable());
			heatUpdate.setDualZoneTemps(this.dualZoneTF.getSelectedVariable());
			heatUpdate.setWasteGasTemp(this.wasteTempTF.getSelectedVariable());
			heatUpdate.setZoloTemps(this.zoloTempsTF.getSelectedVariable());
			heatUpdate.setDeltaSeconds(this.deltaSecsTF.getSelectedVariable());

			return true;
		}

		// Reached when the name doesn't resolve to a component, or resolves to one whose bean is
		// not exactly a Furnace.
		JOptionPane.showMessageDialog(this, "Enter a valid furnace model component name.", "Error", JOptionPane.ERROR_MESSAGE);

		return false;
	}
}
