// Host stand-in: a file chooser limited to one extension.
package com.griffinopensystems.utils.ui;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ExtFileChooser extends JFileChooser {
    private static final long serialVersionUID = 1L;

    public ExtFileChooser(String extension, String description) {
        setFileFilter(new FileNameExtensionFilter(description, extension));
    }
}
