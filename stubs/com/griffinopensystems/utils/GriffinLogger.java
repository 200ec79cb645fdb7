// Host stand-in: the platform's static logging facade, handing on to log4j.
package com.griffinopensystems.utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GriffinLogger {
    private static final Logger LOG = LogManager.getLogger("Griffin");

    public static void error(String msg) { LOG.error(msg); }
    public static void error(String msg, Throwable t) { LOG.error(msg, t); }
    public static void error(Throwable t) { LOG.error(t.toString(), t); }
    public static void warn(String msg) { LOG.warn(msg); }
    public static void info(String msg) { LOG.info(msg); }
    public static void debug(String msg) { LOG.debug(msg); }
}
