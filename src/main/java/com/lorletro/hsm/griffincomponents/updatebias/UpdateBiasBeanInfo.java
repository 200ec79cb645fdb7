/*
 * Supplies the palette metadata for UpdateBias: an icon in three sizes, its customizer dialog, and
 * a tooltip that matches the trigger input's label.
 */
package com.lorletro.hsm.griffincomponents.updatebias;

import com.griffinopensystems.design.GAppBeanInfo;
import com.griffinopensystems.design.gui.GAppBeanCustomizer;

import javax.swing.ImageIcon;

public class UpdateBiasBeanInfo implements GAppBeanInfo {

    public ImageIcon getIcon(final int iconSize) {
        // Sizes 16 and 24 get their own image, and any other size gets the 32 image. Each image is
        // loaded from the class's own package.
        switch (iconSize) {
            case 16:
                return new ImageIcon(this.getClass().getResource("updatebias16.png"));
            case 24:
                return new ImageIcon(this.getClass().getResource("updatebias24.png"));
            default:
                return new ImageIcon(this.getClass().getResource("updatebias32.png"));
        }
    }

    public GAppBeanCustomizer getBeanCustomizer() {
        return new UpdateBiasCustomizer();
    }

    public String getBeanTooltip() {
        return "Update Furnace R5 Extract Bias";
    }

    public String getHelpFile() {

        return "";
    }
}
