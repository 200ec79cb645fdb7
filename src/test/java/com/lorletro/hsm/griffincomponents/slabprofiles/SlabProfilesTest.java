/*
 * Builds a furnace design with two SlabProfiles components wired to the same seven Given arrays,
 * one storing a coil's profile and one reading it back, saves it, and starts the runtime from the
 * saved file once for all tests. The tests share that runtime and the ProfileCoil variable, so
 * each test sets the coil first, then fires a component and checks which output fired.
 */
package com.lorletro.hsm.griffincomponents.slabprofiles;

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

/** SlabProfiles storing a coil's profile on Furnace1 (furnace 3) and reading it back. */
class SlabProfilesTest {

    /**
     * Entry i names both the input array "Given" plus the name, which holds 10i, 10i+1 and 10i+2,
     * and the matching ProfileGet output.
     */
    static final String[] ROWS = { "SlabDistance", "SlabTime", "SlabTemperature", "SlabEnthalpy", "FurnaceTopTemp",
            "FurnaceBottomTemp", "ZoneTemps" };
    static RuntimeApp app;

    @BeforeAll
    static void start(@TempDir File dir) throws Exception {
        // Design.getRuntimeFolder reads this property, so the runtime folder is this run's
        // temporary directory.
        System.setProperty("griffin.runtime.dir", dir.getPath());
        File saveFile = new File(dir, "slabprofiles.design");
        Design design = FurnaceExample.buildDesign(saveFile);
        ((Furnace) design.getComponentFromName("Furnace1").getGAppBean()).setFurnaceNumberVal("3");
        design.addNumberVariable("ProfileCoil", 0);
        for (int i = 0; i < ROWS.length; i++) {
            // Each row gets distinct values, so an output read from the wrong row fails; for
            // example, GivenSlabTemperature (i = 2) is {20, 21, 22}. Three entries give a profile
            // length of 3.
            design.addNumberArrayVariable("Given" + ROWS[i], 10 * i, 10 * i + 1, 10 * i + 2);
        }
        // The wiring is the same both times: true becomes ProfileSet and false becomes ProfileGet.
        for (boolean assign : new boolean[] { true, false }) {
            SlabProfiles profiles = new SlabProfiles();
            profiles.setIsAssign(assign);
            profiles.setFurnaceModel("Furnace1");
            profiles.setCoilNumber("ProfileCoil");
            profiles.setSlabDistances("GivenSlabDistance");
            profiles.setSlabTimes("GivenSlabTime");
            profiles.setSlabTemps("GivenSlabTemperature");
            profiles.setSlabEnthalpies("GivenSlabEnthalpy");
            profiles.setTopTemps("GivenFurnaceTopTemp");
            profiles.setBottomTemps("GivenFurnaceBottomTemp");
            profiles.setZoneTemps("GivenZoneTemps");
            design.add(assign ? "ProfileSet" : "ProfileGet", profiles);
        }
        design.save();
        // The runtime runs the saved copy, so the tests reach the design through app, not through
        // the local design.
        app = RuntimeApp.start(saveFile);
    }

    /**
     * Returns a running array variable's values as doubles, and throws if ref does not resolve.
     */
    static double[] array(String ref) throws Exception {
        return Arrays.stream(app.getDesign().resolveNumberArrayVariable(ref).getNumberArray())
                .mapToDouble(Data::getDoubleValue).toArray();
    }

    /** Each array given for the coil comes back from the furnace in its own output. */
    @Test
    void assignedProfileIsReturnedByGet() throws Exception {
        FurnaceExample.set(app.getDesign(), "ProfileCoil", 1001);
        // The list must match exactly, so only Success may fire.
        assertEquals(List.of("ProfileSet.Success"), app.fire("ProfileSet", "Set/get slab furnace profile").getFiredOutputs());
        assertEquals(List.of("ProfileGet.Success"), app.fire("ProfileGet", "Set/get slab furnace profile").getFiredOutputs());
        for (int i = 0; i < ROWS.length; i++) {
            assertArrayEquals(new double[] { 10 * i, 10 * i + 1, 10 * i + 2 }, array("ProfileGet." + ROWS[i]), ROWS[i]);
        }
        assertEquals(3, app.getDesign().resolveNumberVariable("ProfileGet.ProfileLength").getNumberValue().getIntValue());
    }

    @Test
    void switchedToAssignAfterAGetItStoresTheProfile() throws Exception {
        FurnaceExample.set(app.getDesign(), "ProfileCoil", 3003);
        // This is the running ProfileGet instance, which the other tests also fire as a getter.
        SlabProfiles profiles = (SlabProfiles) app.getDesign().getComponentFromName("ProfileGet").getGAppBean();
        // The result is not checked; this only runs the component once as a getter before the
        // switch.
        app.fire("ProfileGet", "Set/get slab furnace profile");
        profiles.setIsAssign(true);
        try {
            assertEquals(List.of("ProfileGet.Success"), app.fire("ProfileGet", "Set/get slab furnace profile").getFiredOutputs());
        } finally {
            // Restores get mode, because getOfUnknownCoilFails needs ProfileGet to read.
            profiles.setIsAssign(false);
        }
    }

    @Test
    void getOfUnknownCoilFails() throws Exception {
        // No test stores coil 2002, so this get fails in any test order.
        FurnaceExample.set(app.getDesign(), "ProfileCoil", 2002);
        assertEquals(List.of("ProfileGet.Failure"), app.fire("ProfileGet", "Set/get slab furnace profile").getFiredOutputs());
    }
}
