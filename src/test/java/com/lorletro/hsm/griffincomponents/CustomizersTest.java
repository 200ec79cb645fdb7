/*
 * Drives each component's customizer the way the designer would, against a design rebuilt by
 * FurnaceExample before every test. BeanInfo classes are found by name, and customizers are opened
 * on the design's beans. Fields are reached by reflection through the customizer's private field
 * names. OK is simulated by commit, which runs commitChanges on a pool thread and dismisses any
 * error dialog. A refused commit must leave every String and boolean property of the bean
 * unchanged, and an accepted one must store the typed value.
 */
package com.lorletro.hsm.griffincomponents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.griffinopensystems.design.AbstractGAppBean;
import com.griffinopensystems.design.Design;
import com.griffinopensystems.design.GAppBeanInfo;
import com.griffinopensystems.design.gui.DesignComponentNameField;
import com.griffinopensystems.design.gui.DesignVariableTextField;
import com.griffinopensystems.design.gui.GAppBeanCustomizer;
import com.lorletro.hsm.griffincomponents.furnacesim.FurnaceSim;
import com.lorletro.hsm.griffincomponents.slabopt.SlabOpt;
import com.lorletro.hsm.griffincomponents.slabprofiles.SlabProfiles;
import example.FurnaceExample;
import java.awt.Component;
import java.awt.Window;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The designer's side of each component: BeanInfo, and its customizer opened, committed and refused. */
class CustomizersTest {

    /**
     * Component names as they appear in the example design; each must have a matching BeanInfo
     * class.
     */
    static final String[] COMPONENTS = { "Furnace1", "ChargeSlab1", "ExtractSlab1", "FurnaceWalk1", "HeatUpdate1",
            "UpdateBias1", "UpdateProd1", "SlabProfiles1", "FurnaceSim1", "SlabOpt1" };

    /** Component, customizer field, bean property, a valid entry (null: none other), an invalid one, its message. */
    static final String[][] ROWS = {
            { "Furnace1", "holdCondTF", "millHoldCondition", "SlabTemp", "Nope", "Enter a valid variable for mill hold condition" },
            { "ChargeSlab1", "furnaceNameF", "furnaceModel", null, "HeatUpdate1", "Enter a valid furnace model component name." },
            { "ChargeSlab1", "percentCoTF", "percentCo", "PercentC", "", "Enter a valid percent Co." },
            { "ChargeSlab1", "furnaceSideTF", "furnaceSide", "B", "C", "Enter a valid furnace side (A, B or a variable)." },
            { "ChargeSlab1", "chargeLocationIndexTF", "chargeLocationIndex", "SlabPosition", "Nope", "Enter a valid charge location index." },
            { "ExtractSlab1", "coilNumTF", "coilNumber", "CoilNumber", "Nope", "Enter a valid coil number." },
            { "FurnaceWalk1", "walkDistTF", "walkDistance", "SlabLength", "", "Enter a valid walk distance." },
            { "HeatUpdate1", "zoloTempsTF", "zoloTemps", "ProfileTCs", "WasteGasTemp", "Enter a valid zolo temp array" },
            { "UpdateBias1", "avgTempTF", "avgTemp", "R5HeadTemp", "Nope", "Enter a valid R5 average temp." },
            { "UpdateProd1", "predRateTF", "predictedRate", "MaxRate", "Nope", "Enter a valid predicted rate." },
            { "SlabProfiles1", "slabTemps", "slabTemps", "ZoneTemps", "SlabTemp", "Enter a valid array of slab temperatures." },
            { "FurnaceSim1", "furnaceNameF", "furnaceModel", null, "SlabOpt1", "Enter a valid furnace model component name." },
            { "FurnaceSim1", "zoloTempsTF", "zoloTemps", "ZoneTemps", "Nope", "Enter a valid array of zolo temps." },
            { "SlabOpt1", "furnaceNumTF", "furnaceNumber", "1", "", "Enter a valid furnace number." },
            { "SlabOpt1", "wasteGasTempTF", "wasteGasTemp", "SlabTemp", "ZoneTemps", "Enter a valid waste gas temperature." },
    };

    /**
     * Static so the static helpers can reach it; it is reassigned before each test, so commits
     * made in one test never reach the next.
     */
    static Design design;

    @BeforeEach
    void buildDesign() throws Exception {
        design = FurnaceExample.buildDesign(new File("customizers.design"));
    }

    /** Tooltip and customizer from each BeanInfo; each variable field typed as its entry. */
    @Test
    void beanInfosGiveTooltipAndCustomizerTypedFromTheBean() throws Exception {
        for (String name : COMPONENTS) {
            assertFalse(beanInfo(name).getBeanTooltip().isEmpty(), name);
            GAppBeanCustomizer customizer = open(name);
            for (Field f : customizer.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                // Only fields holding a variable are checked. A field must be typed 3 exactly when
                // the design treats its variable as a number array, so a type 1 field holding an
                // array name fails, and so does the reverse.
                if (f.get(customizer) instanceof DesignVariableTextField tf && !tf.getSelectedVariable().isEmpty()) {
                    assertEquals(design.isValidNumberArrayVariable(tf.getSelectedVariable()), tf.getVariableType() == 3,
                            name + "." + f.getName());
                }
            }
        }
    }

    /** Each row: the field opens with the bean's value, the invalid entry is refused, the valid one commits. */
    @Test
    void customizersCommitValidEntriesAndRefuseInvalidOnes() throws Exception {
        for (String[] row : ROWS) {
            String what = row[0] + "." + row[1];
            GAppBeanCustomizer customizer = open(row[0]);
            AbstractGAppBean bean = (AbstractGAppBean) customizer.getBean();
            // A null bean property shows as an empty field, so Objects.toString is given an empty
            // default.
            assertEquals(Objects.toString(property(bean, row[2]), ""), entry(customizer, row[1], null), what);
            // Snapshot of every String and boolean property, compared after the refused commit to
            // prove that no setter ran.
            Map<String, Object> before = settings(bean);
            entry(customizer, row[1], row[4]);
            assertEquals(row[5], commit(customizer), what);
            assertEquals(before, settings(bean), what);
            if (row[3] != null) {
                entry(customizer, row[1], row[3]);
                assertNull(commit(customizer), what);
                // The property is read back through its getter to prove that the commit stored
                // exactly the text typed.
                assertEquals(row[3], property(bean, row[2]), what);
            }
        }
    }

    /** The check boxes and radio buttons enable the entries they govern, and only those are checked. */
    @Test
    void modesEnableAndCheckOnlyTheirEntries() throws Exception {
        GAppBeanCustomizer opt = open("SlabOpt1");
        // doClick fires the action listener, so this toggles pacing and runs enableDisableFields
        // just as a user click would.
        click(opt, "pacingCB");
        assertFalse(((Component) field(opt, "coilNumTF")).isEnabled());
        assertTrue(((Component) field(opt, "slabIndexTF")).isEnabled());
        // Without pacing an empty coil number would be refused; here it must pass because the
        // per-slab entries are skipped.
        entry(opt, "coilNumTF", "");
        entry(opt, "furnaceNameF", "HeatUpdate1");
        // HeatUpdate1 exists in the design but is not a Furnace, so the exact-class check refuses
        // it.
        assertEquals("Enter a valid furnace model component name.", commit(opt));
        entry(opt, "furnaceNameF", "Furnace1");
        entry(opt, "slabIndexTF", "Nope");
        assertEquals("Enter a valid slab index.", commit(opt));
        entry(opt, "slabIndexTF", "SlabPosition");
        // SlabOpt1 in the example design starts in single-pass mode, so this click turns single
        // pass off and greys out the temperature arrays.
        click(opt, "singlePassCB");
        assertFalse(((Component) field(opt, "zoneTempsTF")).isEnabled());
        entry(opt, "zoneTempsTF", "Nope");
        // The commit succeeds despite the invalid zone temps entry, since single pass is now off.
        assertNull(commit(opt));
        SlabOpt slabOpt = (SlabOpt) opt.getBean();
        assertTrue(slabOpt.getIsPacing());
        assertFalse(slabOpt.getIsSinglePass());
        assertEquals("Furnace1", slabOpt.getFurnaceModel());
        assertEquals("SlabPosition", slabOpt.getSlabIndex());

        GAppBeanCustomizer profiles = open("SlabProfiles1");
        click(profiles, "radioReadValues");
        assertFalse(((Component) field(profiles, "slabTemps")).isEnabled());
        entry(profiles, "slabTemps", "Nope");
        assertNull(commit(profiles));
        assertFalse(((SlabProfiles) profiles.getBean()).getIsAssign());

        GAppBeanCustomizer sim = open("FurnaceSim1");
        click(sim, "fixedRateCB");
        assertNull(commit(sim));
        assertFalse(((FurnaceSim) sim.getBean()).isFixedProductionRate());
    }

    static GAppBeanInfo beanInfo(String component) throws Exception {
        Object bean = design.getComponentFromName(component).getGAppBean();
        // The BeanInfo class is found by appending BeanInfo to the bean's class name and is built
        // with its no-argument constructor.
        return (GAppBeanInfo) Class.forName(bean.getClass().getName() + "BeanInfo").getDeclaredConstructor().newInstance();
    }

    /** Opens the component's customizer as the designer does. */
    static GAppBeanCustomizer open(String component) throws Exception {
        GAppBeanCustomizer customizer = beanInfo(component).getBeanCustomizer();
        customizer.setBean(design.getComponentFromName(component).getGAppBean());
        return customizer;
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Types the text into a variable or component field (unless null); returns the field's text. */
    static String entry(GAppBeanCustomizer customizer, String name, String text) throws Exception {
        Object f = field(customizer, name);
        // Component name fields and variable fields have different setters, so the field's runtime
        // type decides which one is used; any other field type fails the cast below.
        if (f instanceof DesignComponentNameField nf) {
            if (text != null) nf.setComponentName(text);
            return nf.getComponentName();
        }
        DesignVariableTextField tf = (DesignVariableTextField) f;
        if (text != null) tf.setSelectedVariable(text);
        return tf.getSelectedVariable();
    }

    static void click(GAppBeanCustomizer customizer, String name) throws Exception {
        AbstractButton button = (AbstractButton) field(customizer, name);
        // invokeAndWait runs the click on the event thread and waits for it, so the listener has
        // run before the next assertion.
        SwingUtilities.invokeAndWait(button::doClick);
    }

    static Object property(Object bean, String name) throws Exception {
        return new PropertyDescriptor(name, bean.getClass()).getReadMethod().invoke(bean);
    }

    /** The bean's text and flag settings. */
    static Map<String, Object> settings(Object bean) throws Exception {
        Map<String, Object> values = new HashMap<>();
        // Stopping introspection at AbstractGAppBean leaves out properties declared by that class
        // and its superclasses, so only the component's own settings are compared.
        for (PropertyDescriptor p : Introspector.getBeanInfo(bean.getClass(), AbstractGAppBean.class).getPropertyDescriptors()) {
            if (p.getReadMethod() != null && (p.getPropertyType() == String.class || p.getPropertyType() == boolean.class)) {
                values.put(p.getName(), p.getReadMethod().invoke(bean));
            }
        }
        return values;
    }

    /**
     * Presses OK: runs commitChanges off the event thread, closes the error dialog it shows and
     * returns that dialog's message, or null when it commits.
     */
    static String commit(GAppBeanCustomizer customizer) throws Exception {
        // The error dialogs are modal and block the thread that opens them, so commitChanges runs
        // on the common pool while this thread watches for a dialog.
        CompletableFuture<Boolean> result = CompletableFuture.supplyAsync(customizer::commitChanges);
        // Polls up to 500 times at 20 ms intervals, about ten seconds, for either a showing dialog
        // or a finished commit.
        for (int i = 0; i < 500; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog d) {
                    JOptionPane pane = (JOptionPane) Arrays.stream(d.getContentPane().getComponents())
                            .filter(JOptionPane.class::isInstance).findFirst().orElse(null);
                    assertNotNull(pane);
                    // Disposing of the dialog releases commitChanges, which must then return false
                    // within ten seconds.
                    SwingUtilities.invokeAndWait(d::dispose);
                    assertFalse(result.get(10, TimeUnit.SECONDS));
                    return pane.getMessage().toString();
                }
            }
            if (result.isDone()) {
                // A commit that ends without showing a dialog must have returned true.
                assertTrue(result.get());
                return null;
            }
            Thread.sleep(20);
        }
        return fail("commitChanges neither returned nor showed a dialog");
    }
}
