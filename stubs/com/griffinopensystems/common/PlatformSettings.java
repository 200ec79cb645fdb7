// Host stand-in: the platform's folders, set on this machine by the system properties
// griffin.cfg.dir and griffin.docs.dir (default: cfg and docs under the working directory).
package com.griffinopensystems.common;

import java.io.File;

public class PlatformSettings {
    public static File GetCfgDirectory() {
        return new File(System.getProperty("griffin.cfg.dir", "cfg"));
    }

    public static File GetDocsDirectory() {
        return new File(System.getProperty("griffin.docs.dir", "docs"));
    }
}
