/*
 * Describes the moving-average FIFO matrix component to the design tool. It supplies a palette
 * icon in three sizes, a new customizer on each request, a fixed tooltip, and the absolute path of
 * an index page under the platform docs directory.
 */
package com.lorletro.hsm.griffincomponents.fifomatrixmovavg;

import com.griffinopensystems.common.PlatformSettings;
import com.griffinopensystems.design.GAppBeanInfo;
import com.griffinopensystems.design.gui.GAppBeanCustomizer;

import java.io.File;

import javax.swing.ImageIcon;

public class FifoMatrixMovAvgBeanInfo implements GAppBeanInfo
{

    public ImageIcon getIcon(int iconSize)
    {
     // Only sizes 16 and 24 have their own images. Any other size, such as 20 or 48, falls back to
     // the 32-pixel image.
     switch (iconSize)
        {
            case 16:
                return new ImageIcon(getClass().getResource("fifomatrixmovavg16.png"));

            case 24:
                return new ImageIcon(getClass().getResource("fifomatrixmovavg24.png"));

            default:
                return new ImageIcon(getClass().getResource("fifomatrixmovavg32.png"));
        }
    }

    public GAppBeanCustomizer getBeanCustomizer()
    {
        return new FifoMatrixMovAvgCustomizer();
    }


    public String getBeanTooltip()
    {
        return "Moving Average FIFO Matrix";
    }

    public String getHelpFile()
    {
        return new File(PlatformSettings.GetDocsDirectory(), "fifomatrixmovavg" + System.getProperty("file.separator") + "index.html").getAbsolutePath();
    }

}
