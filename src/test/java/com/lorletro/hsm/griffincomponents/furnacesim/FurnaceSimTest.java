/*
 * Builds the example design with furnace 3 and adds two FurnaceSim components that differ only in
 * their fixed-rate flag and share the design's temperature arrays and a SimMinutes limit. One
 * runtime serves both tests. Three slabs are charged at set positions with an aim temperature of
 * 1900, then heated three times. Each test sets the minutes, fires a simulation, checks that only
 * Success fired, and reads the result arrays as doubles.
 */
package com.lorletro.hsm.griffincomponents.furnacesim;

import static org.junit.jupiter.api.Assertions.*;

import com.griffinopensystems.common.Data;
import com.griffinopensystems.design.Design;
import com.griffinopensystems.design.runtime.RuntimeApp;
import com.lorletro.hsm.griffincomponents.furnace.Furnace;
import example.FurnaceExample;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FurnaceSim in fixed and variable production-rate mode on Furnace1 (furnace 3), holding a cold
 * slab at the extract door and two slabs near the charge end, after some heat updates.
 */
class FurnaceSimTest {

    static RuntimeApp app;

    @BeforeAll
    static void start(@TempDir File dir) throws Exception {
        System.setProperty("griffin.runtime.dir", dir.getPath());
        File saveFile = new File(dir, "furnacesim.design");
        Design design = FurnaceExample.buildDesign(saveFile);
        ((Furnace) design.getComponentFromName("Furnace1").getGAppBean()).setFurnaceNumberVal("3");
        design.addNumberVariable("SimMinutes", 600);
        add(design, "SimFixed", true);
        add(design, "SimVariable", false);
        design.save();
        app = RuntimeApp.start(saveFile);
        design = app.getDesign();
        FurnaceExample.setFurnaceTemps(design, 2400);
        // Each coil number is 1000 plus its position, so positions 1430, 55 and 0 give coils 2430,
        // 1055 and 1000.
        for (double position : new double[] { 1430, 55, 0 }) {
            FurnaceExample.setSlab(design, 1000 + (long) position, 70, 6, 0.05);
            FurnaceExample.set(design, "AimExtractTemp", 1900);
            FurnaceExample.set(design, "SlabPosition", position);
            app.fire("ChargeSlab1", "Charge Slab");
        }
        for (int i = 0; i < 3; i++) {
            app.fire("HeatUpdate1", "Update Furnace Heat Model");
        }
    }

    /**
     * Both simulations read the same named variables, so they start from the same furnace state.
     */
    static void add(Design design, String name, boolean fixed) {
        FurnaceSim sim = new FurnaceSim();
        sim.setFurnaceModel("Furnace1");
        sim.setFixedProductionRate(fixed);
        sim.setZoneTemps("ZoneTemps");
        sim.setProfileThermoCouples("ProfileTCs");
        sim.setDualZoneTemps("DualZoneTemps");
        sim.setWasteGasOutTemp("WasteGasTemp");
        sim.setZoloTemps("ZoloTemps");
        sim.setMaxMinutesForSimulation("SimMinutes");
        design.add(name, sim);
    }

    static double[] simulate(String name, double minutes) throws Exception {
        FurnaceExample.set(app.getDesign(), "SimMinutes", minutes);
        // Any output other than Success, or a second output, fails here.
        assertEquals(List.of(name + ".Success"), app.fire(name, "Simulate Furnace").getFiredOutputs());
        return array(name + ".SlabDischargeSeconds");
    }

    static double[] array(String ref) throws Exception {
        // Converts each Data element of the named array to a double.
        return Arrays.stream(app.getDesign().resolveNumberArrayVariable(ref).getNumberArray())
                .mapToDouble(Data::getDoubleValue).toArray();
    }

    /** Every slab leaves within the time given, in furnace order, each with its temperatures. */
    @Test
    void eachSlabDischargesInTurn() throws Exception {
        for (String name : new String[] { "SimFixed", "SimVariable" }) {
            double[] secs = simulate(name, 600);
            assertEquals(3, secs.length, name);
            assertEquals(3, app.getDesign().resolveNumberVariable(name + ".NumberOfSlabs").getNumberValue().getIntValue());
            // Discharge times rise strictly with slab index, the first at or after time 0.
            assertTrue(0 <= secs[0] && secs[0] < secs[1] && secs[1] < secs[2], name + Arrays.toString(secs));
            for (String temps : new String[] { "SlabAverageTemp", "SlabTopTemp", "SlabMidTemp", "SlabBottomTemp" }) {
                // For all three slabs, each temperature output must be above the 70 charge
                // temperature.
                assertEquals(3, Arrays.stream(array(name + "." + temps)).filter(t -> t > 70).count(), name + temps);
            }
        }
    }

    /** A slab at the door leaves at once at a fixed rate, cold or not; at a variable rate it stays until hot enough. */
    @Test
    void extractRuleByMode() throws Exception {
        // With 0 minutes, the fixed rate still discharges slab 0 at second 0, while -1 marks the
        // slabs that did not leave.
        assertArrayEquals(new double[] { 0, -1, -1 }, simulate("SimFixed", 0));
        // Slab 0 left below its 1900 aim.
        assertTrue(array("SimFixed.SlabAverageTemp")[0] < 1900);
        // At a variable rate no slab reaches the aim in 0 minutes, so all three stay.
        assertArrayEquals(new double[] { -1, -1, -1 }, simulate("SimVariable", 0));
    }
}
