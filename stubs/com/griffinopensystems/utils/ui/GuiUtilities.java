// Host stand-in: window helpers.
package com.griffinopensystems.utils.ui;

import java.awt.Window;

public class GuiUtilities {
    public static void placeItAtTheCenterOfTheWindow(Window window) {
        window.setLocationRelativeTo(window.getOwner());
    }
}
