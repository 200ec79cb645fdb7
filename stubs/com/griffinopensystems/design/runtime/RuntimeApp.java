// Host stand-in: the host's runtime, which loads a saved design, starts its beans, fires their
// trigger inputs on its main thread and answers remote calls for the running application.
package com.griffinopensystems.design.runtime;

import com.griffinopensystems.common.Data;
import com.griffinopensystems.design.AbstractGAppBean;
import com.griffinopensystems.design.Design;
import com.griffinopensystems.design.DesignComponent;
import com.griffinopensystems.design.TriggerContext;
import com.griffinopensystems.design.TriggerInput;
import com.griffinopensystems.design.runtime.data.IAppRuntimeData;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RuntimeApp implements IAppRemoteInterface, IAppRuntimeData {
    private static final Map<File, RuntimeApp> APPS = new HashMap<>();
    private static RuntimeApp runningApp;

    private final Design design;

    private RuntimeApp(Design design) {
        this.design = design;
    }

    /**
     * Loads the design saved in the file and starts it. Each bean hears applicationStarting;
     * when an application of the same design is already running, each bean then takes over the
     * runtime state of the instance of the same name and class that it replaces.
     */
    public static synchronized RuntimeApp start(File designSaveFile) throws Exception {
        RuntimeApp app = new RuntimeApp(Design.load(designSaveFile));
        RuntimeApp previous = APPS.get(designSaveFile.getAbsoluteFile());
        for (DesignComponent component : app.design.getComponents()) {
            bean(component).applicationStarting();
        }
        if (previous != null) {
            for (DesignComponent component : app.design.getComponents()) {
                DesignComponent old = previous.design.getComponentFromName(component.getName());
                if (old != null && old.getGAppBean().getClass() == component.getGAppBean().getClass()) {
                    bean(component).copyTransientProperties(old.getGAppBean());
                }
            }
        }
        APPS.put(designSaveFile.getAbsoluteFile(), app);
        runningApp = app;
        return app;
    }

    /** Ends the application; a later start of its design begins from the saved state alone. */
    public synchronized void stop() {
        APPS.values().remove(this);
        if (runningApp == this) runningApp = null;
    }

    public static RuntimeApp getRunningApp() { return runningApp; }

    public static IAppRemoteInterface getRemoteInterface(File designSaveFile) throws Exception {
        RuntimeApp app = APPS.get(designSaveFile.getAbsoluteFile());
        if (app == null) throw new Exception("No application running for " + designSaveFile);
        return app;
    }

    public Design getDesign() { return design; }

    public String getMainThreadName() { return "Main"; }

    /**
     * Fires the named trigger input of a component, as the main thread does, and ends the main
     * thread's cycle. The context lists the outputs fired along the chain.
     */
    public synchronized TriggerContext fire(String componentName, String inputLabel) throws Exception {
        TriggerContext context = new TriggerContext(design.getSaveFile().getName());
        AbstractGAppBean bean = bean(component(componentName));
        TriggerInput input = Arrays.stream(bean.getTriggerInputs()).filter(in -> in.getLabel().equals(inputLabel))
                .findFirst().orElseThrow(() -> new Exception("No trigger input " + componentName + "." + inputLabel));
        input.fire(context);
        threadCycleCompleted(getMainThreadName());
        return context;
    }

    /** Tells every bean that listens to the thread that its cycle has ended. */
    public void threadCycleCompleted(String threadName) throws Exception {
        for (DesignComponent component : design.getComponents()) {
            String[] names = bean(component).getListeningThreadNames();
            if (names == null || Arrays.asList(names).contains(threadName)) {
                bean(component).threadCycleCompleted(threadName);
            }
        }
    }

    @Override
    public synchronized Object remoteFunctionCall(String componentName, String methodName, Object[] args) throws Exception {
        AbstractGAppBean bean = bean(component(componentName));
        for (Method method : bean.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(bean, args);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause() instanceof Exception cause ? cause : ex;
                }
            }
        }
        throw new Exception("No method " + componentName + "." + methodName);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // A runtime view's listener that fails does not fail the bean that wrote the variable.
        design.addPropertyChangeListener(evt -> {
            try {
                listener.propertyChange(evt);
            } catch (RuntimeException ex) {
                // the view keeps its previous state
            }
        });
    }

    @Override
    public Double getDoubleValue(String fullName) {
        try {
            return design.resolveNumberVariable(fullName).getNumberValue().getDoubleValue();
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public double[] getDoubleArrayValue(String fullName) {
        try {
            return Arrays.stream(design.resolveNumberArrayVariable(fullName).getNumberArray())
                    .mapToDouble(Data::getDoubleValue).toArray();
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public boolean hasDoubleValue(String fullName) {
        return design.isValidNumberVariable(fullName);
    }

    private DesignComponent component(String name) throws Exception {
        DesignComponent component = design.getComponentFromName(name);
        if (component == null) throw new Exception("No component " + name);
        return component;
    }

    private static AbstractGAppBean bean(DesignComponent component) {
        return (AbstractGAppBean) component.getGAppBean();
    }
}
