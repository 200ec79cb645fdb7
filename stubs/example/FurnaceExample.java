// Host stand-in example: does the host's part for a design with one Furnace and the components
// that drive it. It builds and saves the design as the designer would, starts it as the runtime
// would, writes plant values and fires the triggers, printing what the Furnace publishes.
// With the argument "view" it also opens the Furnace's runtime view in a window; with a
// component name it opens that component's customizer, as the designer does.
package example;

import com.griffinopensystems.common.Data;
import com.griffinopensystems.design.AbstractGAppBean;
import com.griffinopensystems.design.Design;
import com.griffinopensystems.design.GAppBeanInfo;
import com.griffinopensystems.design.NumberArrayVariable;
import com.griffinopensystems.design.NumberVariable;
import com.griffinopensystems.design.TriggerContext;
import com.griffinopensystems.design.gui.GAppBeanCustomizer;
import com.griffinopensystems.design.runtime.RuntimeApp;
import com.lorletro.hsm.griffincomponents.chargeslab.ChargeSlab;
import com.lorletro.hsm.griffincomponents.extractslab.ExtractSlab;
import com.lorletro.hsm.griffincomponents.furnace.Furnace;
import com.lorletro.hsm.griffincomponents.furnacewalk.FurnaceWalk;
import com.lorletro.hsm.griffincomponents.heatupdate.HeatUpdate;
import com.lorletro.hsm.griffincomponents.updatebias.UpdateBias;
import com.lorletro.hsm.griffincomponents.updateprod.UpdateProd;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.util.Arrays;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;

public class FurnaceExample {

    /** Builds the design as the designer leaves it: components configured, plant variables placed. */
    public static Design buildDesign(File saveFile) throws Exception {
        Design design = new Design(saveFile);
        design.addNumberArrayVariable("ZoneTemps", new double[12]);
        design.addNumberArrayVariable("ProfileTCs", new double[6]);
        design.addNumberArrayVariable("DualZoneTemps", new double[4]);
        design.addNumberVariable("WasteGasTemp", 0);
        design.addNumberArrayVariable("ZoloTemps", new double[10]);
        for (String var : new String[] { "CoilNumber", "SlabPosition", "SlabTemp", "SlabLength", "SlabWidth",
                "SlabThickness", "SlabWeight", "AimR5Temp", "PercentC", "PercentSi", "PercentMn", "PercentCo",
                "AimExtractTemp", "TriplePass", "MinResidenceTime", "ExtractCoilNumber", "R5CoilNumber",
                "ExtractToR5Time", "R5HeadTemp", "R5BodyTemp", "R5TailTemp", "R5AvgTemp", "PredRate", "MaxRate",
                "PredMinutes", "MinMinutes", "NextExtractSecs", "LimitingCoil" }) {
            design.addNumberVariable(var, 0);
        }

        Furnace furnace = new Furnace();
        furnace.setFurnaceNumberVal("1");
        furnace.setMillHoldCondition("0");
        furnace.setPacing("0");
        furnace.setTempLossModelBias("0");
        furnace.setNetEfficiency("0.5");
        furnace.setRunningEfficiency("0.5");
        design.add("Furnace1", furnace);

        ChargeSlab charge = new ChargeSlab();
        charge.setFurnaceModel("Furnace1");
        charge.setCoilNumber("CoilNumber");
        charge.setSlabPosition("SlabPosition");
        charge.setSlabTemp("SlabTemp");
        charge.setFurnaceSide("A");
        charge.setSlabLength("SlabLength");
        charge.setSlabWidth("SlabWidth");
        charge.setSlabThickness("SlabThickness");
        charge.setSlabWeight("SlabWeight");
        charge.setAimR5Temp("AimR5Temp");
        charge.setPercentC("PercentC");
        charge.setPercentSi("PercentSi");
        charge.setPercentMn("PercentMn");
        charge.setPercentCo("PercentCo");
        charge.setOptAimExtractT("AimExtractTemp");
        charge.setTriplePass("TriplePass");
        charge.setMinResidenceTime("MinResidenceTime");
        design.add("ChargeSlab1", charge);

        HeatUpdate heat = new HeatUpdate();
        heat.setFurnaceModel("Furnace1");
        heat.setZoneTemps("ZoneTemps");
        heat.setProfileTCs("ProfileTCs");
        heat.setDualZoneTemps("DualZoneTemps");
        heat.setWasteGasTemp("WasteGasTemp");
        heat.setZoloTemps("ZoloTemps");
        heat.setDeltaSeconds("60");
        design.add("HeatUpdate1", heat);

        FurnaceWalk walk = new FurnaceWalk();
        walk.setFurnaceModel("Furnace1");
        walk.setWalkDistance("55");
        design.add("FurnaceWalk1", walk);

        ExtractSlab extract = new ExtractSlab();
        extract.setFurnaceModel("Furnace1");
        extract.setCoilNumber("ExtractCoilNumber");
        design.add("ExtractSlab1", extract);

        UpdateBias bias = new UpdateBias();
        bias.setFurnaceModel("Furnace1");
        bias.setCoilNumber("R5CoilNumber");
        bias.setExtractToR5Time("ExtractToR5Time");
        bias.setHeadTemp("R5HeadTemp");
        bias.setBodyTemp("R5BodyTemp");
        bias.setTailTemp("R5TailTemp");
        bias.setAvgTemp("R5AvgTemp");
        design.add("UpdateBias1", bias);

        UpdateProd prod = new UpdateProd();
        prod.setFurnaceModel("Furnace1");
        prod.setPredictedRate("PredRate");
        prod.setMaximumRate("MaxRate");
        prod.setPredictedMinutes("PredMinutes");
        prod.setMinimumMinutes("MinMinutes");
        prod.setNextExtractTimeSecs("NextExtractSecs");
        prod.setLimitingCoil("LimitingCoil");
        design.add("UpdateProd1", prod);
        return design;
    }

    /** Writes a plain design variable, as the host's plant side does. */
    public static void set(Design design, String name, double... values) throws Exception {
        if (design.isValidNumberVariable(name)) {
            ((NumberVariable) design.resolveNumberVariable(name)).setDoubleValue(values[0]);
        } else {
            ((NumberArrayVariable) design.resolveNumberArrayVariable(name)).setData(
                    Arrays.stream(values).mapToObj(Data::new).toArray(Data[]::new));
        }
    }

    /** Writes the plant values of one slab about to be charged. */
    public static void setSlab(Design design, long coil, double temp, double thickness, double percentC) throws Exception {
        set(design, "CoilNumber", coil);
        set(design, "SlabTemp", temp);
        set(design, "SlabLength", 300);
        set(design, "SlabWidth", 50);
        set(design, "SlabThickness", thickness);
        set(design, "SlabWeight", 30000);
        set(design, "AimR5Temp", 2000);
        set(design, "PercentC", percentC);
        set(design, "PercentSi", 0.02);
        set(design, "PercentMn", 0.8);
        set(design, "AimExtractTemp", 2250);
    }

    /** Writes furnace temperatures: zones, profile thermocouples, dual zones, waste gas, zolo. */
    public static void setFurnaceTemps(Design design, double zoneTemp) throws Exception {
        double[] zones = new double[12];
        for (int i = 0; i < zones.length; i++) zones[i] = zoneTemp - 15 * (zones.length - 1 - i);
        set(design, "ZoneTemps", zones);
        set(design, "ProfileTCs", zoneTemp - 150, zoneTemp - 100, zoneTemp - 60, zoneTemp - 40, zoneTemp - 20, zoneTemp);
        set(design, "DualZoneTemps", zoneTemp - 50, zoneTemp - 30, zoneTemp - 10, zoneTemp);
        set(design, "WasteGasTemp", zoneTemp - 600);
        set(design, "ZoloTemps", new double[10]);
    }

    public static void main(String[] args) throws Exception {
        File saveFile = new File(System.getProperty("griffin.runtime.dir", "runtime"), "example.design");
        saveFile.getParentFile().mkdirs();
        Design design = buildDesign(saveFile);
        if (args.length > 0 && !args[0].equals("view")) {
            if (design.getComponentFromName(args[0]) == null) {
                System.out.println("No component " + args[0] + " in the design");
                return;
            }
            openCustomizer((AbstractGAppBean) design.getComponentFromName(args[0]).getGAppBean());
            return;
        }
        design.save();
        RuntimeApp app = RuntimeApp.start(saveFile);
        Furnace furnace = (Furnace) app.getDesign().getComponentFromName("Furnace1").getGAppBean();
        if (args.length > 0) {
            SwingUtilities.invokeAndWait(() -> {
                JFrame frame = new JFrame("Furnace1");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.add(furnace.getRuntimeViewPanel(app, null));
                frame.setSize(1200, 800);
                frame.setVisible(true);
            });
        }
        runSteps(app);
        if (args.length == 0) System.exit(0);
    }

    /** Charges three slabs with walks and heat updates, extracts one, feeds back R5 and production. */
    public static void runSteps(RuntimeApp app) throws Exception {
        Design design = app.getDesign();
        setFurnaceTemps(design, 2300);
        for (int coil = 1; coil <= 3; coil++) {
            setSlab(design, 1000 + coil, 70, 8.5, 0.05 * coil);
            step(app, "ChargeSlab1", "Charge Slab");
            step(app, "FurnaceWalk1", "Furnace Walk");
            step(app, "HeatUpdate1", "Update Furnace Heat Model");
        }
        for (int i = 0; i < 3; i++) {
            step(app, "HeatUpdate1", "Update Furnace Heat Model");
        }
        set(design, "ExtractCoilNumber", 1001);
        step(app, "ExtractSlab1", "Extract Slab");
        set(design, "R5CoilNumber", 1001);
        set(design, "ExtractToR5Time", 120);
        set(design, "R5HeadTemp", 1985);
        set(design, "R5BodyTemp", 1990);
        set(design, "R5TailTemp", 1975);
        set(design, "R5AvgTemp", 1985);
        step(app, "UpdateBias1", "Update Furnace R5 Extract Bias");
        set(design, "PredRate", 210);
        set(design, "MaxRate", 250);
        set(design, "PredMinutes", 95);
        set(design, "MinMinutes", 80);
        set(design, "NextExtractSecs", 45);
        set(design, "LimitingCoil", 1002);
        step(app, "UpdateProd1", "Update Furnace Production Rate");
    }

    private static void step(RuntimeApp app, String component, String input) throws Exception {
        TriggerContext context = app.fire(component, input);
        System.out.println(component + " \"" + input + "\" fired " + context.getFiredOutputs());
        for (String var : new String[] { "NumberOfSlabs", "CoilNumbers", "SlabCenterTemp", "AverageTemp",
                "AimR5ExtractBias", "PredProductionRate", "MaxProductionRate", "PredProductionMins",
                "MinProductionMins", "NextExtractTime", "LimitingCoilNumber" }) {
            System.out.println("  Furnace1." + var + " = " + value(app.getDesign(), "Furnace1." + var));
        }
    }

    private static String value(Design design, String ref) throws Exception {
        if (design.isValidNumberVariable(ref)) return design.resolveNumberVariable(ref).getNumberValue().toString();
        return Arrays.toString(design.resolveNumberArrayVariable(ref).getNumberArray());
    }

    /** Opens the component's customizer from its BeanInfo in a dialog; OK commits, then the properties print. */
    private static void openCustomizer(AbstractGAppBean bean) throws Exception {
        GAppBeanInfo info = (GAppBeanInfo) Class.forName(bean.getClass().getName() + "BeanInfo")
                .getDeclaredConstructor().newInstance();
        SwingUtilities.invokeAndWait(() -> {
            GAppBeanCustomizer customizer = info.getBeanCustomizer();
            customizer.setBean(bean);
            JDialog dialog = new JDialog((JFrame) null, bean.getName() + ": " + info.getBeanTooltip(), true);
            JButton ok = new JButton("OK");
            JButton cancel = new JButton("Cancel");
            ok.addActionListener(e -> { if (customizer.commitChanges()) dialog.dispose(); });
            cancel.addActionListener(e -> dialog.dispose());
            JPanel buttons = new JPanel();
            buttons.add(ok);
            buttons.add(cancel);
            dialog.add(customizer, BorderLayout.CENTER);
            dialog.add(buttons, BorderLayout.SOUTH);
            dialog.pack();
            dialog.setVisible(true);
        });
        for (PropertyDescriptor property : Introspector.getBeanInfo(bean.getClass(), AbstractGAppBean.class).getPropertyDescriptors()) {
            if (property.getReadMethod() != null) {
                System.out.println(property.getName() + " = " + property.getReadMethod().invoke(bean));
            }
        }
        System.exit(0);
    }
}
