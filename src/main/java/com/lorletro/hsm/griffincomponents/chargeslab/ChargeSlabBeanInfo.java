/*
 * Describes the Charge Slab component to the design tool by supplying its icon images, its
 * customizer, its tooltip text and its help file name.
 */
package com.lorletro.hsm.griffincomponents.chargeslab;

import com.griffinopensystems.design.GAppBeanInfo;
import com.griffinopensystems.design.gui.GAppBeanCustomizer;

import javax.swing.ImageIcon;

public class ChargeSlabBeanInfo implements GAppBeanInfo {
	@Override
    public ImageIcon getIcon (int iconSize) {
        // Icon files are looked up next to this class; any size other than 16 or 24, such as 48,
        // falls through to the 32-pixel image.
        switch (iconSize) {
            case 16:
                return new ImageIcon (this.getClass().getResource("chargeslab16.png"));

            case 24:
                return new ImageIcon (this.getClass().getResource("chargeslab24.png"));

            default: // case 32:            	
                return new ImageIcon (this.getClass().getResource("chargeslab32.png"));
        }
    }	
	
    @Override
	public GAppBeanCustomizer getBeanCustomizer() {
		// Each call builds a new customizer instance.
		return new ChargeSlabCustomizer();
	}

    @Override
	public String getBeanTooltip() {
		return "Charge Slab to Furnace Heat Model";
	}
    
    @Override
	public String getHelpFile() {
		return "";
	}	
    	    
}
