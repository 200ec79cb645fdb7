// Host stand-in: the metadata the designer reads from a <Bean>BeanInfo class.
package com.griffinopensystems.design;

import com.griffinopensystems.design.gui.GAppBeanCustomizer;
import javax.swing.ImageIcon;

public interface GAppBeanInfo {
    ImageIcon getIcon(int iconSize);
    GAppBeanCustomizer getBeanCustomizer();
    String getBeanTooltip();
    String getHelpFile();
}
