// Host stand-in: a design, the set of named components and plain variables that the host's
// designer builds and saves, and that its runtime loads and runs. The runtime folder is set on
// this machine by the system property griffin.runtime.dir (default: runtime under the working
// directory).
package com.griffinopensystems.design;

import com.griffinopensystems.design.variables.IResolvedNumberArrayVariable;
import com.griffinopensystems.design.variables.IResolvedNumberVariable;
import com.griffinopensystems.design.variables.ResolvedConstant;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Design implements Serializable {
    private static final long serialVersionUID = 1L;

    private final File saveFile;
    private final Map<String, DesignComponent> components = new LinkedHashMap<>();
    /** Plain design variables, written by the plant side of the host. */
    private final Map<String, DesignVariable> variables = new LinkedHashMap<>();
    private transient PropertyChangeSupport changes;

    public Design(File saveFile) {
        this.saveFile = saveFile;
    }

    public File getSaveFile() { return saveFile; }

    public File getRuntimeFolder() {
        File folder = new File(System.getProperty("griffin.runtime.dir", "runtime"));
        folder.mkdirs();
        return folder;
    }

    /** Places a bean in the design under the given component name. */
    public DesignComponent add(String name, AbstractGAppBean bean) {
        bean.name = name;
        bean.design = this;
        DesignComponent component = new DesignComponent(bean);
        components.put(name, component);
        return component;
    }

    public DesignComponent getComponentFromName(String name) {
        return name == null ? null : components.get(name);
    }

    public Collection<DesignComponent> getComponents() { return components.values(); }

    public NumberVariable addNumberVariable(String name, double value) {
        NumberVariable var = new NumberVariable(null, name, name, value);
        variables.put(name, var);
        return var;
    }

    public NumberArrayVariable addNumberArrayVariable(String name, double... values) {
        NumberArrayVariable var = new NumberArrayVariable(null, name, name, values);
        variables.put(name, var);
        return var;
    }

    /** A numeric constant, a plain design variable, or Component.Variable. */
    public IResolvedNumberVariable resolveNumberVariable(String ref) throws Exception {
        if (ref == null || ref.isBlank()) throw new Exception("No variable given");
        ref = ref.trim();
        try {
            return new ResolvedConstant(Double.parseDouble(ref));
        } catch (NumberFormatException ex) {
            // not a constant
        }
        if (variables.get(ref) instanceof NumberVariable var) return var;
        int dot = ref.indexOf('.');
        DesignComponent component = dot > 0 ? components.get(ref.substring(0, dot)) : null;
        if (component == null) throw new Exception("Invalid number variable " + ref);
        return ((AbstractGAppBean) component.getGAppBean()).resolveNumberVariable(ref.substring(dot + 1));
    }

    public IResolvedNumberArrayVariable resolveNumberArrayVariable(String ref) throws Exception {
        if (ref == null || ref.isBlank()) throw new Exception("No variable given");
        ref = ref.trim();
        if (variables.get(ref) instanceof NumberArrayVariable var) return var;
        int dot = ref.indexOf('.');
        DesignComponent component = dot > 0 ? components.get(ref.substring(0, dot)) : null;
        if (component == null) throw new Exception("Invalid number array variable " + ref);
        return ((AbstractGAppBean) component.getGAppBean()).resolveNumberArrayVariable(ref.substring(dot + 1));
    }

    public boolean isValidNumberVariable(String ref) {
        try {
            return resolveNumberVariable(ref) != null;
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean isValidNumberArrayVariable(String ref) {
        try {
            return resolveNumberArrayVariable(ref) != null;
        } catch (Exception ex) {
            return false;
        }
    }

    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        if (changes == null) changes = new PropertyChangeSupport(this);
        changes.addPropertyChangeListener(listener);
    }

    void variableChanged(String fullName, Object oldValue, Object newValue) {
        PropertyChangeSupport support = changes;
        if (support != null) support.firePropertyChange(fullName, oldValue, newValue);
    }

    /** Saves the design with its beans, as the designer does. */
    public void save() throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(saveFile))) {
            out.writeObject(this);
        }
    }

    /** Loads a saved design; the beans come back through their readResolve. */
    public static Design load(File saveFile) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(saveFile))) {
            Design design = (Design) in.readObject();
            for (DesignComponent component : design.components.values()) {
                ((AbstractGAppBean) component.getGAppBean()).design = design;
            }
            return design;
        }
    }
}
