/*
 * Describes the furnace walk component to the design framework: its icon in three sizes, its
 * tooltip, and a fresh FurnaceWalkCustomizer for editing it.
 */
package com.lorletro.hsm.griffincomponents.furnacewalk;

import com.griffinopensystems.design.GAppBeanInfo;
import com.griffinopensystems.design.gui.GAppBeanCustomizer;

import javax.swing.ImageIcon;

public class FurnaceWalkBeanInfo implements GAppBeanInfo{

	public ImageIcon getIcon(int iconSize) 
	{
		// Only 16 and 24 match exactly; any other size, such as 48, falls to the 32 pixel image.
		switch(iconSize) {
		case 16:
			return new ImageIcon(getClass().getResource("furnacewalk16.png"));
		case 24:
			return new ImageIcon(getClass().getResource("furnacewalk24.png"));
		default:
			return new ImageIcon(getClass().getResource("furnacewalk32.png"));
		}
	}

	public GAppBeanCustomizer getBeanCustomizer() 
	{
		return new FurnaceWalkCustomizer();
	}

	public String getBeanTooltip()
	{
		return "Update Furnace Heat Model with Furnace Walk";
	}

	public String getHelpFile() 
	{
		return "";
	}

}
