// Host stand-in: the panel a runtime view shows in the host's runtime window.
package com.griffinopensystems.design.runtime.ui;

import javax.swing.JPanel;

public class RuntimeViewPanel extends JPanel {
    private static final long serialVersionUID = 1L;
}
