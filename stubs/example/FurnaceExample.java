// Host stand-in example: does the host's part for a design with one Furnace, the components that
// drive it, and one of each other component. It builds and saves the design as the designer would,
// starts it as the runtime would, writes plant values and fires the triggers, printing what the
// Furnace and the other components publish.
// With the argument "view" it also opens the Furnace's runtime view in a window; with a
// component name it opens that component's customizer, as the designer does.
package example;

import com.griffinopensystems.common.Data;
import com.griffinopensystems.design.AbstractGAppBean;
import com.griffinopensystems.design.Design;
import com.griffinopensystems.design.GAppBeanInfo;
import com.griffinopensystems.design.NumberVariable;
import com.griffinopensystems.design.TriggerContext;
import com.griffinopensystems.design.gui.GAppBeanCustomizer;
import com.griffinopensystems.design.runtime.RuntimeApp;
import com.lorletro.hsm.griffincomponents.chargeslab.ChargeSlab;
import com.lorletro.hsm.griffincomponents.extractslab.ExtractSlab;
import com.lorletro.hsm.griffincomponents.fifomatrixmovavg.FifoMatrixMovAvg;
import com.lorletro.hsm.griffincomponents.fifomatrixmovavg.FifoMatrixMovAvgColumn;
import com.lorletro.hsm.griffincomponents.furnace.Furnace;
import com.lorletro.hsm.griffincomponents.furnacesim.FurnaceSim;
import com.lorletro.hsm.griffincomponents.furnacewalk.FurnaceWalk;
import com.lorletro.hsm.griffincomponents.heatupdate.HeatUpdate;
import com.lorletro.hsm.griffincomponents.slabopt.SlabOpt;
import com.lorletro.hsm.griffincomponents.slabprofiles.SlabProfiles;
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
        design.addNumberArrayVariable("OptZoneTemps", new double[9]);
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

        // aim temperature optimisation of the slab the plant values describe, in a single pass on given zones
        SlabOpt opt = new SlabOpt();
        opt.setIsSinglePass(true);
        opt.setFurnaceNumber("1");
        opt.setSlabResidenceTime("120");
        opt.setAimExtractT("AimExtractTemp");
        opt.setCoilNumber("CoilNumber");
        opt.setSlabPosition("SlabPosition");
        opt.setChargeTemp("SlabTemp");
        opt.setSlabLength("SlabLength");
        opt.setSlabWidth("SlabWidth");
        opt.setSlabThickness("SlabThickness");
        opt.setSlabWeight("SlabWeight");
        opt.setPercentC("PercentC");
        opt.setPercentSi("PercentSi");
        opt.setPercentMn("PercentMn");
        opt.setZoneTemps("OptZoneTemps");
        opt.setProfileTC("ProfileTCs");
        opt.setDualZoneTemps("DualZoneTemps");
        opt.setWasteGasTemp("WasteGasTemp");
        design.add("SlabOpt1", opt);

        // the furnace's slabs walked out at a fixed production rate
        FurnaceSim sim = new FurnaceSim();
        sim.setFixedProductionRate(true);
        sim.setFurnaceModel("Furnace1");
        sim.setZoneTemps("ZoneTemps");
        sim.setProfileThermoCouples("ProfileTCs");
        sim.setDualZoneTemps("DualZoneTemps");
        sim.setWasteGasOutTemp("WasteGasTemp");
        sim.setZoloTemps("ZoloTemps");
        sim.setMaxMinutesForSimulation("600");
        design.add("FurnaceSim1", sim);

        // SlabProfiles1 stores SlabOpt1's profile for the coil in the Furnace, SlabProfiles2 reads it back
        SlabProfiles assign = new SlabProfiles();
        assign.setIsAssign(true);
        assign.setFurnaceModel("Furnace1");
        assign.setCoilNumber("CoilNumber");
        assign.setSlabDistances("SlabOpt1.SlabDistance");
        assign.setSlabTimes("SlabOpt1.TimeVsDist");
        assign.setSlabTemps("SlabOpt1.SlabTemperature");
        assign.setSlabEnthalpies("SlabOpt1.SlabEnthalpy");
        assign.setTopTemps("SlabOpt1.FurnaceTopTemp");
        assign.setBottomTemps("SlabOpt1.FurnaceBottomTemp");
        assign.setZoneTemps("SlabOpt1.ZoneTemps");
        design.add("SlabProfiles1", assign);
        SlabProfiles get = new SlabProfiles();
        get.setFurnaceModel("Furnace1");
        get.setCoilNumber("CoilNumber");
        design.add("SlabProfiles2", get);

        // the first two slabs' center and average temperatures: FIFOs of 3 samples, moving averages over 3
        FifoMatrixMovAvg fifo = new FifoMatrixMovAvg();
        fifo.setMovAvgSize(3);
        fifo.setColumnAndRowName(new FifoMatrixMovAvgColumn[] { new FifoMatrixMovAvgColumn("Center", 2, 3, 3),
                new FifoMatrixMovAvgColumn("Average", 2, 3, 3) }, new String[] { "Slab1", "Slab2" });
        design.add("FifoMatrixMovAvg1", fifo);
        return design;
    }

    /** Writes a plain design variable, as the host's plant side does. */
    public static void set(Design design, String name, double... values) throws Exception {
        if (design.isValidNumberVariable(name)) {
            ((NumberVariable) design.resolveNumberVariable(name)).setDoubleValue(values[0]);
        } else {
            design.resolveNumberArrayVariable(name).setNumberArray(Arrays.stream(values).mapToObj(Data::new).toArray(Data[]::new));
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

    /** Writes furnace temperatures: zones, nine of them for SlabOpt, profile thermocouples (the third one ambient), dual zones, waste gas, zolo. */
    public static void setFurnaceTemps(Design design, double zoneTemp) throws Exception {
        double[] zones = new double[12];
        for (int i = 0; i < zones.length; i++) zones[i] = zoneTemp - 15 * (zones.length - 1 - i);
        set(design, "ZoneTemps", zones);
        set(design, "OptZoneTemps", Arrays.copyOf(zones, 9));
        set(design, "ProfileTCs", zoneTemp - 150, zoneTemp - 100, 70, zoneTemp - 40, zoneTemp - 20, zoneTemp);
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

    /**
     * Charges three slabs inside the refractory with walks and heat updates, extracts one, feeds
     * back R5 and production, then fires the other components.
     */
    public static void runSteps(RuntimeApp app) throws Exception {
        Design design = app.getDesign();
        setFurnaceTemps(design, 2300);
        set(design, "SlabPosition", 200);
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

        // the FIFO matrix on the first two slabs' temperatures over three heat updates
        for (int i = 0; i < 3; i++) {
            step(app, "HeatUpdate1", "Update Furnace Heat Model", "Furnace1.SlabCenterTemp", "Furnace1.AverageTemp");
            set(design, "FifoMatrixMovAvg1.Center.Values", app.getDoubleArrayValue("Furnace1.SlabCenterTemp"));
            set(design, "FifoMatrixMovAvg1.Average.Values", app.getDoubleArrayValue("Furnace1.AverageTemp"));
        }
        step(app, "FifoMatrixMovAvg1", "FIFO Mov Avg Update", "FifoMatrixMovAvg1.Average.Slab1.Average",
                "FifoMatrixMovAvg1.Average.Slab1.MovingAverages");
        step(app, "SlabOpt1", "Optimize Slab Heating", "SlabOpt1.SlabFinalTemperature", "SlabOpt1.Fitness");
        step(app, "FurnaceSim1", "Simulate Furnace", "FurnaceSim1.SlabDischargeSeconds", "FurnaceSim1.SlabAverageTemp");
        step(app, "SlabProfiles1", "Set/get slab furnace profile", "SlabProfiles1.ProfileLength");
        step(app, "SlabProfiles2", "Set/get slab furnace profile", "SlabProfiles2.ProfileLength", "SlabProfiles2.ZoneTemps");
    }

    private static void step(RuntimeApp app, String component, String input) throws Exception {
        step(app, component, input, Arrays.stream(new String[] { "NumberOfSlabs", "CoilNumbers", "SlabCenterTemp",
                "AverageTemp", "AimR5ExtractBias", "PredProductionRate", "MaxProductionRate", "PredProductionMins",
                "MinProductionMins", "NextExtractTime", "LimitingCoilNumber" }).map(var -> "Furnace1." + var).toArray(String[]::new));
    }

    private static void step(RuntimeApp app, String component, String input, String... refs) throws Exception {
        TriggerContext context = app.fire(component, input);
        System.out.println(component + " \"" + input + "\" fired " + context.getFiredOutputs());
        for (String ref : refs) System.out.println("  " + ref + " = " + value(app.getDesign(), ref));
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
