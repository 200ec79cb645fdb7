/*
 * Builds the example design with furnace 3 and four SlabOpt components covering pacing or not and
 * single pass or search. All four read the same named inputs and take zone temperatures from the
 * OptZones array. One slab is charged at 1400 and heated once before the tests run against the
 * shared runtime. Outputs are read back by name through value and array. Two tests use the classes
 * directly: a TempOptimizer run twice on the same slab, and the renaming and configuration checks
 * on SlabOpt.
 */
package com.lorletro.hsm.griffincomponents.slabopt;

import static org.junit.jupiter.api.Assertions.*;

import com.griffinopensystems.common.Data;
import com.griffinopensystems.design.Design;
import com.griffinopensystems.design.runtime.RuntimeApp;
import com.lorletro.hsm.furnaceopt.input.data.SlabData;
import com.lorletro.hsm.griffincomponents.furnace.Furnace;
import example.FurnaceExample;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SlabOpt in each mode through a running design: a slab near the extract end, given by inputs or
 * taken from Furnace1 (furnace 3) when pacing.
 */
class SlabOptTest {

    static RuntimeApp app;

    @BeforeAll
    static void start(@TempDir File dir) throws Exception {
        System.setProperty("griffin.runtime.dir", dir.getPath());
        File saveFile = new File(dir, "slabopt.design");
        Design design = FurnaceExample.buildDesign(saveFile);
        ((Furnace) design.getComponentFromName("Furnace1").getGAppBean()).setFurnaceNumberVal("3");
        // Nine zone temperatures, all zero until a test fills them.
        design.addNumberArrayVariable("OptZones", new double[9]);
        // single pass heats for 120 minutes; the search uses 2 minutes to keep its 2000 calls short
        add(design, "SlabOptFixed", false, true, "120");
        add(design, "SlabOptPacing", true, true, "120");
        add(design, "SlabOptSearch", false, false, "2");
        add(design, "SlabOptSearchPacing", true, false, "2");
        design.save();
        app = RuntimeApp.start(saveFile);
        design = app.getDesign();
        FurnaceExample.setFurnaceTemps(design, 2300);
        FurnaceExample.setSlab(design, 1001, 70, 8.5, 0.05);
        FurnaceExample.set(design, "SlabPosition", 1400);
        app.fire("ChargeSlab1", "Charge Slab");
        app.fire("HeatUpdate1", "Update Furnace Heat Model");
    }

    /**
     * Every component uses slab index 0 and reads the coil, slab and chemistry values from the
     * same named variables.
     */
    static void add(Design design, String name, boolean pacing, boolean singlePass, String residence) throws Exception {
        SlabOpt opt = new SlabOpt();
        opt.setIsPacing(pacing);
        opt.setIsSinglePass(singlePass);
        opt.setFurnaceModel("Furnace1");
        opt.setSlabIndex("0");
        opt.setSlabResidenceTime(residence);
        opt.setAimExtractT("AimExtractTemp");
        opt.setFurnaceNumber("3");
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
        opt.setZoneTemps("OptZones");
        opt.setProfileTC("ProfileTCs");
        opt.setDualZoneTemps("DualZoneTemps");
        opt.setWasteGasTemp("WasteGasTemp");
        design.add(name, opt);
    }

    static double value(String ref) throws Exception {
        return app.getDesign().resolveNumberVariable(ref).getNumberValue().getDoubleValue();
    }

    static double[] array(String ref) throws Exception {
        return Arrays.stream(app.getDesign().resolveNumberArrayVariable(ref).getNumberArray())
                .mapToDouble(Data::getDoubleValue).toArray();
    }

    /** Hotter zones give a hotter slab; the profile ends at the final temperature. */
    @Test
    void singlePassProfileFollowsZoneTemps() throws Exception {
        for (String name : new String[] { "SlabOptFixed", "SlabOptPacing" }) {
            double[] finalTemps = new double[2];
            for (int i = 0; i < 2; i++) {
                double[] zones = new double[9];
                // The first pass fills all nine zones with 2000, the second with 2400.
                Arrays.fill(zones, 2000 + 400 * i);
                FurnaceExample.set(app.getDesign(), "OptZones", zones);
                assertEquals(List.of(name + ".Success"), app.fire(name, "Optimize Slab Heating").getFiredOutputs());
                finalTemps[i] = value(name + ".SlabFinalTemperature");
                double[] profile = array(name + ".SlabTemperature");
                // ProfileSize reports the length of the SlabTemperature array.
                assertEquals(value(name + ".ProfileSize"), profile.length);
                // The final temperature is the last point of the profile.
                assertEquals(finalTemps[i], profile[profile.length - 1]);
                // In single pass the given zones are returned unchanged.
                assertArrayEquals(zones, array(name + ".ZoneTemps"));
            }
            // The hotter furnace gives the hotter slab, and both stay below the 2400 zone
            // temperature.
            assertTrue(finalTemps[0] < finalTemps[1] && finalTemps[1] < 2400, name + Arrays.toString(finalTemps));
        }
    }

    /**
     * The search picks zone temperatures within TempOptimizer's limits, six values spread over nine
     * zones; when pacing, it heats the furnace's slab from its present state.
     */
    @Test
    void optimizingPicksZoneTempsWithinLimits() throws Exception {
        // Row 0 holds the lower limit and row 1 the upper limit for each of six values.
        double[][] limits = { { 1950, 1950, 1950, 1950, 1950, 1950 }, { 2425, 2400, 2400, 2425, 2200, 2275 } };
        // Maps each of the nine zones to one of the six values: zones 0 and 2 share value 0, zones
        // 1 and 3 value 1, zones 4 and 5 value 2. For example, zone 8 maps to value 5, so it must
        // lie between 1950 and 2275.
        int[] limitOfZone = { 0, 1, 0, 1, 2, 2, 3, 4, 5 };
        for (String name : new String[] { "SlabOptSearch", "SlabOptSearchPacing" }) {
            assertEquals(List.of(name + ".Success"), app.fire(name, "Optimize Slab Heating").getFiredOutputs());
            double[] zones = array(name + ".ZoneTemps");
            assertEquals(9, zones.length);
            for (int i = 0; i < zones.length; i++) {
                assertTrue(zones[i] >= limits[0][limitOfZone[i]] && zones[i] <= limits[1][limitOfZone[i]], name + i);
            }
            // Zones that share a value get the same temperature.
            assertEquals(zones[0], zones[2]);
            assertTrue(Double.isFinite(value(name + ".Fitness")));
            // every candidate, and the final run, heat from the state the slab had at the start
            if (name.endsWith("Pacing")) assertTrue(array(name + ".SlabTemperature")[0] > array("Furnace1.AverageTemp")[0]);
        }
    }

    /** Given the same slab again, the optimizer heats it once a step, as a new optimizer does. */
    @Test
    void optimizingTheSameSlabAgainHeatsItOnce() throws Exception {
        SlabData slab = new SlabData();
        slab.setDistanceIntoFurnace(1400);
        slab.setLength(300);
        slab.setWidth(50);
        slab.setThickness(8.5);
        slab.setWeight(30000);
        slab.setPercentMn(0.8);
        double[] zones = new double[9];
        Arrays.fill(zones, 2300);
        double[] profile = { 2150, 2200, 70, 2260, 2280, 2300 };
        TempOptimizer opt = new TempOptimizer();
        // This first call means the call below is opt's second on the same slab.
        opt.optimize(slab, 2, 30, 2250, 70, true, false, zones, profile, new double[] { 2250, 2270 }, 1700);
        // A fresh optimizer, run once on a slab built from the same one, gives the expected
        // result.
        double expected = new TempOptimizer().optimize(new SlabData(slab), 2, 30, 2250, 70, true, false, zones, profile,
                new double[] { 2250, 2270 }, 1700).getSlabTemp();
        // The reused optimizer's second call must match that result exactly.
        assertEquals(expected, opt.optimize(slab, 2, 30, 2250, 70, true, false, zones, profile,
                new double[] { 2250, 2270 }, 1700).getSlabTemp());
    }

    /** A renamed component's name is rewritten in every path that holds it. */
    @Test
    void renamingAComponentRewritesEveryPath() throws Exception {
        SlabOpt opt = new SlabOpt();
        opt.setFurnaceNumber("Plant.FurnaceNumber");
        opt.setProfileTC("Plant.ProfileTCs");
        opt.setDualZoneTemps("Plant.DualZoneTemps");
        opt.setWasteGasTemp("Plant.WasteGasTemp");
        // Every path starting with "Plant." is rewritten to start with "Mill.".
        opt.designComponentNameChanged("Plant", "Mill");
        assertEquals(List.of("Mill.FurnaceNumber", "Mill.ProfileTCs", "Mill.DualZoneTemps", "Mill.WasteGasTemp"),
                List.of(opt.getFurnaceNumber(), opt.getProfileTC(), opt.getDualZoneTemps(), opt.getWasteGasTemp()));
    }

    /** Single pass needs the zone, profile and dual-zone arrays and the waste gas temperature. */
    @Test
    void singlePassNeedsDualZoneTemps() throws Exception {
        SlabOpt opt = (SlabOpt) app.getDesign().getComponentFromName("SlabOptFixed").getGAppBean();
        assertTrue(opt.isConfigured());
        // Naming a variable that does not exist leaves the component unconfigured.
        opt.setDualZoneTemps("NoSuchArray");
        assertFalse(opt.isConfigured());
        // Restored because the runtime and this component are shared with the other tests, whose
        // order cannot be relied on.
        opt.setDualZoneTemps("DualZoneTemps");
    }
}
