/*
 * Swing panel that edits an ExtractSlab's furnace component name and coil-number variable.
 * initializeCustomizer copies the bean's current values into the two fields and limits the furnace
 * field to Furnace components; commitChanges validates both entries and writes them back. A failed
 * check shows an error dialog and returns false before anything is written, so the bean keeps its
 * previous settings.
 */
package com.lorletro.hsm.griffincomponents.extractslab;

import com.griffinopensystems.design.DesignComponent;
import com.griffinopensystems.design.gui.DesignComponentNameField;
import com.griffinopensystems.design.gui.DesignVariableTextField;
import com.griffinopensystems.design.gui.GAppBeanCustomizer;
import com.lorletro.hsm.griffincomponents.furnace.Furnace;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

public class ExtractSlabCustomizer extends GAppBeanCustomizer {
	/** Creates new form ExtractSlabCustomizer */
	public ExtractSlabCustomizer() {
		initComponents();
	}

	// Variables declaration - do not modify
	private DesignVariableTextField coilNumTF;

	private DesignComponentNameField furnaceNameF;

	private JLabel jLabel1;

	private JLabel jLabel2;


	/**
	 * Two columns: labels on the left, fields on the right after a fixed 39-pixel gap; both fields
	 * stretch with the panel, and the furnace field prefers 277 pixels.
	 */
	private void initComponents() {
		this.jLabel1 = new JLabel();
		this.furnaceNameF = new DesignComponentNameField();
		this.jLabel2 = new JLabel();
		this.coilNumTF = new DesignVariableTextField();

		this.jLabel1.setText("Furnace :");

		this.jLabel2.setText("Coil Number :");

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.jLabel1).addComponent(
								this.jLabel2)).addGap(39, 39, 39).addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.coilNumTF,
								GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(
								this.furnaceNameF, GroupLayout.DEFAULT_SIZE, 277,
								Short.MAX_VALUE)).addContainerGap()));
		// Two rows, each label aligned with its field; spare height goes below the second row.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(this.jLabel1).addComponent(
								this.furnaceNameF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(this.coilNumTF,
								GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(this.jLabel2)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
	}

	protected void initializeCustomizer() {

		ExtractSlab extSlab = (ExtractSlab) this.getBean();

		// Only Furnace components are offered, matching the cast ExtractSlab makes when triggered.
		this.furnaceNameF.setComponentTypes(new Class<?>[] { Furnace.class });
		this.furnaceNameF.setComponentName(extSlab.getFurnaceModel());
		this.furnaceNameF.setDesign(extSlab.getDesign());
		this.furnaceNameF.setCallingBean(this.bean);

		this.coilNumTF.setVariableType(1);
		this.coilNumTF.setDesign(extSlab.getDesign());
		// The bean starts with an empty string, but setCoilNumber accepts null, so a null name is
		// skipped rather than selected.
		if (extSlab.getCoilNumber() != null) {
			this.coilNumTF.setSelectedVariable(extSlab.getCoilNumber());
		}

	}

	public boolean commitChanges() {
		ExtractSlab extSlab = (ExtractSlab) this.getBean();
		DesignComponent dc = extSlab.getDesign().getComponentFromName(this.furnaceNameF.getComponentName());
		// Compares the exact class, so a subclass of Furnace is rejected here even though
		// ExtractSlab's cast would accept it.
		if (dc == null || dc.getGAppBean().getClass() != Furnace.class) {
      JOptionPane.showMessageDialog(this, "Enter a valid furnace model component name.", "Error",
         JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// The same test isConfigured applies to the coil number.
		if (!extSlab.getDesign().isValidNumberVariable(this.coilNumTF.getSelectedVariable())) {
         JOptionPane.showMessageDialog(this, "Enter a valid coil number.", "Error",
            JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Written only after both checks pass; setCoilNumber also clears the bean's cached
		// resolved variable.
		extSlab.setFurnaceModel(this.furnaceNameF.getComponentName());
		extSlab.setCoilNumber(this.coilNumTF.getSelectedVariable());
		
		return true;
	}

}
