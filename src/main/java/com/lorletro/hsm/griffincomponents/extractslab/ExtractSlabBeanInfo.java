/*
 * Supplies the design tool with this component's icons, its customizer panel, its tooltip text and
 * an empty help file name.
 */
package com.lorletro.hsm.griffincomponents.extractslab;

import com.griffinopensystems.design.GAppBeanInfo;
import com.griffinopensystems.design.gui.GAppBeanCustomizer;

import javax.swing.ImageIcon;

public class ExtractSlabBeanInfo implements GAppBeanInfo {
	public ImageIcon getIcon(int iconSize) {
		// Sizes 16 and 24 have their own images; any other size gets the 32-pixel one, loaded
		// relative to this class's package.
		switch(iconSize) {
			case 16 : return new ImageIcon(this.getClass().getResource("extractslab16.png"));
			case 24 : return new ImageIcon(this.getClass().getResource("extractslab24.png"));
			default : return new ImageIcon(this.getClass().getResource("extractslab32.png"));
		}
	}

	public GAppBeanCustomizer getBeanCustomizer() {
		return new ExtractSlabCustomizer();
	}

	public String getBeanTooltip() {
		return "Extract Slab from Furnace Heat Model";
	}

	public String getHelpFile() {
		return "";
	}
}
