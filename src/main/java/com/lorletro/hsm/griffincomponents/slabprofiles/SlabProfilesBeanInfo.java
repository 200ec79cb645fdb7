/*
 * Gives the design tool the icon, the customizer and the tooltip for the SlabProfiles component.
 */
package com.lorletro.hsm.griffincomponents.slabprofiles;

import com.griffinopensystems.design.GAppBeanInfo;
import com.griffinopensystems.design.gui.GAppBeanCustomizer;

import javax.swing.ImageIcon;

public class SlabProfilesBeanInfo implements GAppBeanInfo {

	public ImageIcon getIcon(int iconSize) 
	{
		  // Sizes 16 and 24 have their own images; any other size, including 32, gets the 32-pixel
		  // image.
		  switch (iconSize) {
		    case 16:
		      return new ImageIcon(getClass().getResource("slabprofiles16.png"));
		    case 24:
		      return new ImageIcon(getClass().getResource("slabprofiles24.png"));
		    default: 
		      return new ImageIcon(getClass().getResource("slabprofiles32.png"));
		  }
	}

	public GAppBeanCustomizer getBeanCustomizer() {
		return new SlabProfilesCustomizer();
	}

	public String getBeanTooltip() { return "Store slab profiles (temperature and enthalpy vs. distance) in furnace component"; }
	public String getHelpFile() { return ""; }
}
