/*
 * Describes the heat update component to the design framework: the 16 or 24 pixel icon on an exact
 * size match and the 32 pixel icon for any other size, its tooltip, and a fresh
 * HeatUpdateCustomizer for editing it.
 */
package com.lorletro.hsm.griffincomponents.heatupdate;

import com.griffinopensystems.design.GAppBeanInfo;
import com.griffinopensystems.design.gui.GAppBeanCustomizer;

import javax.swing.ImageIcon;

public class HeatUpdateBeanInfo implements GAppBeanInfo{

	public ImageIcon getIcon(int iconSize) 
	{
		switch(iconSize) {
		case 16:
			return new ImageIcon(getClass().getResource("heatupdate16.png"));
		case 24:
			return new ImageIcon(getClass().getResource("heatupdate24.png"));
		default:
			return new ImageIcon(getClass().getResource("heatupdate32.png"));
		}
	}

	public GAppBeanCustomizer getBeanCustomizer() 
	{
		return new HeatUpdateCustomizer();
	}

	public String getBeanTooltip()
	{
		return "Update Furnace Heat Model";
	}

	public String getHelpFile() 
	{
		return "";
	}

}
