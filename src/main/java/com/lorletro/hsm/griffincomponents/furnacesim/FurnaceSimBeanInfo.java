package com.lorletro.hsm.griffincomponents.furnacesim;

import com.griffinopensystems.design.GAppBeanInfo;
import com.griffinopensystems.design.gui.GAppBeanCustomizer;

import javax.swing.ImageIcon;

/**
 * Custom icons for this griffin component.
 *
 */
public class FurnaceSimBeanInfo implements GAppBeanInfo {
    /**
     * Load an appropriate icon for the given size.
     * @param iconSize The size (pixels) for the desired icon
     */
    public ImageIcon getIcon(int iconSize) {
        // Icons are loaded from the same package directory.
        switch (iconSize) {
        // Only 16 and 24 have their own icons. 32 and any other size fall through to the 32-pixel
        // icon.
        case 16:
            // getResource resolves the file name relative to this class's package.
            return new ImageIcon(getClass().getResource("furnacesim16.png"));
        case 24:
            return new ImageIcon(getClass().getResource("furnacesim24.png"));
        case 32:
        default:
            return new ImageIcon(getClass().getResource("furnacesim32.png"));
        }
    }

    /**
     * Provide the component with a customizer to use for this component.
     */
    public GAppBeanCustomizer getBeanCustomizer() {
        // A new customizer instance is created on every call.
        return new FurnaceSimCustomizer();
    }

    /**
     * Specify the tooltip to use for this component.
     */
    public String getBeanTooltip() {
        return "Simulate Furnace";
    }

    /**
     * Use the default help.
     * @return an empty string always, since no help file is defined.
     */
    public String getHelpFile() {
        // The empty string means no help file is defined.
        return "";
    }
}
