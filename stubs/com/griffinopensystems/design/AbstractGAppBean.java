// Host stand-in: the base class of component beans. Beans are saved with Java serialization;
// the design sets the instance name and itself when the bean is placed or loaded.
package com.griffinopensystems.design;

import com.griffinopensystems.common.Data;
import com.griffinopensystems.design.variables.IResolvedNumberArrayVariable;
import com.griffinopensystems.design.variables.IResolvedNumberVariable;
import java.io.Serializable;

public abstract class AbstractGAppBean implements GAppBean, Serializable {
    private static final long serialVersionUID = 1L;

    protected String name;
    transient Design design;
    private DesignVariable[] designVariables = new DesignVariable[0];
    private TriggerInput[] triggerInputs = new TriggerInput[0];
    private TriggerOutput[] triggerOutputs = new TriggerOutput[0];

    public AbstractGAppBean() {
    }

    @Override
    public String getName() { return name; }
    public Design getDesign() { return design; }

    public void setDesignVariables(DesignVariable[] vars) { designVariables = vars; }
    public DesignVariable[] getDesignVariables() { return designVariables; }

    public DesignVariable getDesignVariable(String varName) {
        for (DesignVariable var : designVariables) {
            if (var.getName().equals(varName)) return var;
        }
        return null;
    }

    public void setTriggerInputs(TriggerInput[] inputs) { triggerInputs = inputs; }
    public TriggerInput[] getTriggerInputs() { return triggerInputs; }
    public void setTriggerOutputs(TriggerOutput[] outputs) { triggerOutputs = outputs; }
    public TriggerOutput[] getTriggerOutputs() { return triggerOutputs; }

    public abstract boolean isConfigured();

    /** Called when the runtime application starts. */
    public void applicationStarting() throws Exception {
    }

    /** Called on a redeployed bean with the instance it replaces. */
    public void copyTransientProperties(GAppBean previous) throws Exception {
    }

    /** Resolves one of this bean's own number variables by its short name. */
    public IResolvedNumberVariable resolveNumberVariable(String variable) throws Exception {
        if (getDesignVariable(variable) instanceof NumberVariable var) return var;
        throw new Exception("Invalid number variable " + name + "." + variable);
    }

    public IResolvedNumberArrayVariable resolveNumberArrayVariable(String variable) throws Exception {
        if (getDesignVariable(variable) instanceof NumberArrayVariable var) return var;
        throw new Exception("Invalid number array variable " + name + "." + variable);
    }

    public boolean isValidNumberVariable(String variable) {
        try {
            return resolveNumberVariable(variable) != null;
        } catch (Exception ex) {
            return false;
        }
    }

    public Data getNumberVariableValue(String variable) throws Exception {
        return resolveNumberVariable(variable).getNumberValue();
    }

    public String[] getSearchKeywords() {
        return new String[] { name };
    }

    public boolean hasSameConfiguration(GAppBean other) {
        return other != null && other.getClass() == getClass();
    }

    public void designComponentNameChanged(String oldName, String newName) throws Exception {
    }

    /** Threads whose cycle completion this bean hears of; null means every thread. */
    public String[] getListeningThreadNames() {
        return new String[0];
    }

    public void threadCycleCompleted(String threadName) throws Exception {
    }
}
