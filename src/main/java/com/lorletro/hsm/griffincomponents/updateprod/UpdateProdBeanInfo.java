/*
 * Supplies the design tool with this component's icon, tooltip and help file name, plus the
 * customizer used to edit an UpdateProd.
 */
package com.lorletro.hsm.griffincomponents.updateprod;

import com.griffinopensystems.design.GAppBeanInfo;
import com.griffinopensystems.design.gui.GAppBeanCustomizer;

import javax.swing.ImageIcon;

public class UpdateProdBeanInfo implements GAppBeanInfo {

    public ImageIcon getIcon(int iconSize) {
        // Only sizes 16 and 24 have their own images; any other requested size, for example 48,
        // gets the 32-pixel image.
        switch(iconSize) {
            case 16:
                return new ImageIcon(getClass().getResource("updateprod16.png"));
            case 24:
                return new ImageIcon(getClass().getResource("updateprod24.png"));
            default:
                return new ImageIcon(getClass().getResource("updateprod32.png"));
        }
    }

    

    public GAppBeanCustomizer getBeanCustomizer() {
        return new UpdateProdCustomizer();
    }


    public String getBeanTooltip() {
        return "Update Furnace Production Rate";
    }



    public String getHelpFile() {
        return "";
    }

}
