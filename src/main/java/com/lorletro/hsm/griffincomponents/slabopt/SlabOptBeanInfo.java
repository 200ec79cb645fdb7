/*
 * Supplies design-tool metadata for the slab heating-profile optimisation bean: icons by size, a
 * new SlabOptCustomizer, a tooltip, and an empty help file name.
 */
package com.lorletro.hsm.griffincomponents.slabopt;

import com.griffinopensystems.design.GAppBeanInfo;
import com.griffinopensystems.design.gui.GAppBeanCustomizer;

import javax.swing.ImageIcon;

public class SlabOptBeanInfo
	implements GAppBeanInfo
{
	public ImageIcon getIcon(int iconSize)
	{
		switch (iconSize) {
		case 16:
			return new ImageIcon(getClass().getResource("slabopt16.png"));
		case 24:
			return new ImageIcon(getClass().getResource("slabopt24.png"));
		}
		// Any size other than 16 or 24 falls back to slabopt32.png, which is loaded relative to
		// this class's package.
		return new ImageIcon(getClass().getResource("slabopt32.png"));
	}

	public GAppBeanCustomizer getBeanCustomizer()
	{
		return new SlabOptCustomizer();
	}

	public String getBeanTooltip() {
		return "Optimize Slab Heating Profile";
	}

	public String getHelpFile()
	{
		return "";
	}
}
