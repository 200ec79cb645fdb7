/*
 * Supplies the furnace component's design-time metadata: a palette icon by size, a tooltip, a
 * customizer and a help file name.
 */
package com.lorletro.hsm.griffincomponents.furnace;

import com.griffinopensystems.design.GAppBeanInfo;
import com.griffinopensystems.design.gui.GAppBeanCustomizer;

import javax.swing.ImageIcon;

public class FurnaceBeanInfo implements GAppBeanInfo {

    public FurnaceBeanInfo() {
    }

    @Override
    public ImageIcon getIcon(int iconSize) {
        // Only sizes 16 and 24 have their own images. Any other request, such as 48, gets the
        // 32-pixel icon.
        switch (iconSize) {
            case 16:
                return new ImageIcon(getClass().getResource("furnace16.png")); //$NON-NLS-1$
            case 24:
                return new ImageIcon(getClass().getResource("furnace24.png")); //$NON-NLS-1$
            default:
                return new ImageIcon(getClass().getResource("furnace32.png")); //$NON-NLS-1$
        }
    }

    public GAppBeanCustomizer getBeanCustomizer() {
        // A new customizer is created on each call, so no customizer state is shared between
        // calls.
        return new FurnaceCustomizer();
    }

    @Override
    public String getBeanTooltip() {
        return "Furnace Heat Model"; //$NON-NLS-1$
    }

    @Override
    public String getHelpFile() {
        return ""; //$NON-NLS-1$
    }

}
