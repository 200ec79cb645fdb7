// Host stand-in: the context of one trigger firing. It hands out the application's logger and
// records the outputs fired along the chain, as "<component>.<output>".
package com.griffinopensystems.design;

import java.util.ArrayList;
import java.util.List;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TriggerContext {
    private final Logger logger;
    private final List<String> fired = new ArrayList<>();

    public TriggerContext(String appName) {
        logger = LogManager.getLogger(appName);
    }

    public Logger getLogger() { return logger; }
    public List<String> getFiredOutputs() { return fired; }
}
