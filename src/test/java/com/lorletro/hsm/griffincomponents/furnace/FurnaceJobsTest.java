/*
 * Tests the Furnace through the example design's job components. Charge, heat update, walk,
 * extract, R5 bias feedback and production update are each fired by name, then checked through the
 * Furnace's published arrays and values. Each test builds the design into its own temp folder, may
 * adjust beans or add variables, saves, and starts a runtime. A start hands the Furnace the shared
 * map server and sets the furnace temperatures to 2300, so every setter and fire below needs a
 * started app. Helpers wrap the example's setters and assert that a job fires only Success.
 */
package com.lorletro.hsm.griffincomponents.furnace;

import static example.FurnaceExample.set;
import static example.FurnaceExample.setSlab;
import static org.junit.jupiter.api.Assertions.*;

import com.griffinopensystems.common.Data;
import com.griffinopensystems.design.AbstractGAppBean;
import com.griffinopensystems.design.Design;
import com.griffinopensystems.design.GAppBean;
import com.griffinopensystems.design.NumberVariable;
import com.griffinopensystems.design.TriggerContext;
import com.griffinopensystems.design.TriggerOutput;
import com.griffinopensystems.design.runtime.RuntimeApp;
import com.griffinopensystems.design.variables.IResolvedNumberVariable;
import com.lorletro.hsm.griffincomponents.chargeslab.ChargeSlab;
import example.FurnaceExample;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Furnace's jobs, fired through the components of the example design on a fresh application
 * per test, with the runtime folder and slab history in the test's folder.
 */
class FurnaceJobsTest {

    /**
     * A Furnace opens its map server on its first send and keeps it; every test's Furnace is handed
     * this one, as a redeployed bean takes over its predecessor's, so none waits on a taken port.
     */
    static FurnaceMapServerSocket mapServer;

    /**
     * A fresh folder per test holds the runtime folder, the saved design, Furnace1.ser and any
     * slab history.
     */
    @TempDir
    Path dir;
    RuntimeApp app;
    Design design;

    @BeforeAll
    static void startMapServer() throws Exception {
        mapServer = new FurnaceMapServerSocket(1);
        mapServer.start();
    }

    /**
     * The runtime folder property is set before the example builds the design, which is saved
     * under the fixed name test.design that restart reopens.
     */
    private Design build() throws Exception {
        System.setProperty("griffin.runtime.dir", dir.toString());
        return FurnaceExample.buildDesign(dir.resolve("test.design").toFile());
    }

    private Furnace furnace(Design d) {
        return (Furnace) d.getComponentFromName("Furnace1").getGAppBean();
    }

    /**
     * The built design is saved first, since restart only reads what is on disk.
     */
    private void start(Design built) throws Exception {
        built.save();
        restart();
    }

    private void restart() throws Exception {
        app = RuntimeApp.start(dir.resolve("test.design").toFile());
        design = app.getDesign();
        // Each start yields a new Furnace bean, so the shared server is handed over after every
        // start, redeploy or restart.
        furnace(design).furnaceMapServerSocket = mapServer;
        // Every start resets the furnace temperatures to 2300 through the example's helper, before
        // any job is fired.
        FurnaceExample.setFurnaceTemps(design, 2300);
    }

    private List<String> fire(String component, String input) throws Exception {
        return app.fire(component, input).getFiredOutputs();
    }

    /**
     * Sets the slab inputs through the example's setSlab with this coil and temperature, then
     * charges. A Failure or any extra output fails the calling test here.
     */
    private void charge(long coil, double temp) throws Exception {
        setSlab(design, coil, temp, 8.5, 0.1);
        assertEquals(List.of("ChargeSlab1.Success"), fire("ChargeSlab1", "Charge Slab"));
    }

    private double[] arr(String var) {
        return app.getDoubleArrayValue("Furnace1." + var);
    }

    private void extract(long coil) throws Exception {
        set(design, "ExtractCoilNumber", coil);
        assertEquals(List.of("ExtractSlab1.Success"), fire("ExtractSlab1", "Extract Slab"));
    }

    /**
     * Sets one R5 reading for the coil, taken 120 s after extraction, with the same temperature
     * for head, body, tail and average.
     */
    private void r5Feedback(long coil, double bodyTemp) throws Exception {
        set(design, "R5CoilNumber", coil);
        set(design, "ExtractToR5Time", 120);
        for (String var : new String[] { "R5HeadTemp", "R5BodyTemp", "R5TailTemp", "R5AvgTemp" }) set(design, var, bodyTemp);
        assertEquals(List.of("UpdateBias1.Success"), fire("UpdateBias1", "Update Furnace R5 Extract Bias"));
    }

    /**
     * A slab's history counts as saved when a file ending in -coil.csv exists in the test folder.
     */
    private boolean historySaved(long coil) {
        return dir.toFile().list((d, name) -> name.endsWith("-" + coil + ".csv")).length > 0;
    }

    @Test
    void chargeAddsNewCoilsUpdatesKnownOnesAndInsertsAtTheChargeLocation() throws Exception {
        Design built = build();
        // Side and ChargeIndex are design variables named in the charge component. Side takes the
        // character's numeric value, as the later set to 'B' does.
        built.addNumberVariable("Side", 'A');
        built.addNumberVariable("ChargeIndex", -1);
        ChargeSlab chargeSlab = (ChargeSlab) built.getComponentFromName("ChargeSlab1").getGAppBean();
        chargeSlab.setFurnaceSide("Side");
        chargeSlab.setChargeLocationIndex("ChargeIndex");
        start(built);
        charge(1001, 70);
        set(design, "Side", 'B');
        charge(1002, 70);
        // a 300 x 8.5 slab takes spot 2: 12 in from side A, 64 in from side B, in a 426 in furnace
        assertArrayEquals(new double[] { 12, 62 }, arr("SideADistance"));
        // Within each slab, the two distances plus its 300 in length make 426: 12 + 300 + 114 for
        // 1001 and 62 + 300 + 64 for 1002.
        assertArrayEquals(new double[] { 114, 64 }, arr("SideBDistance"));

        // Charging 1001 again updates it in place rather than adding a third slab.
        setSlab(design, 1001, 70, 8.5, 0.1);
        set(design, "AimExtractTemp", 2200);
        assertEquals(List.of("ChargeSlab1.Success"), fire("ChargeSlab1", "Charge Slab"));
        // Only the adjusted aim of 1001 takes the new 2200, while the published AimExtractTemp
        // keeps 2250 for both slabs.
        assertArrayEquals(new double[] { 2200, 2250 }, arr("AdjAimExtractTemp"));
        assertArrayEquals(new double[] { 2250, 2250 }, arr("AimExtractTemp"));

        // index 1 inserts behind the first slab, just past it; index 0 appends
        set(design, "ChargeIndex", 1);
        charge(1003, 500);
        set(design, "ChargeIndex", 0);
        charge(1004, 70);
        assertArrayEquals(new double[] { 1001, 1003, 1002, 1004 }, arr("CoilNumbers"));
        // 1003 starts 50 into the furnace, just past 1001 at 0, while appended slabs start at 0.
        // The other arrays follow the same insert order.
        assertArrayEquals(new double[] { 0, 50, 0, 0 }, arr("DistanceIntoFurnace"));
        assertArrayEquals(new double[] { 70, 500, 70, 70 }, arr("ExpectedTemp"));
        assertArrayEquals(new double[] { 2200, 2250, 2250, 2250 }, arr("AdjAimExtractTemp"));
    }

    @Test
    void heatUpdateRaisesTemperaturesAndEnthalpy() throws Exception {
        start(build());
        // inside the refractory, where the slabs see the furnace rather than ambient
        set(design, "SlabPosition", 300);
        charge(1001, 70);
        charge(1002, 70);
        assertEquals(List.of("HeatUpdate1.Success"), fire("HeatUpdate1", "Update Furnace Heat Model"));
        double[] center = arr("SlabCenterTemp");
        double enthalpy = app.getDoubleValue("Furnace1.TotalEnthalpy");
        assertEquals(List.of("HeatUpdate1.Success"), fire("HeatUpdate1", "Update Furnace Heat Model"));
        // center is the copy taken after the first update, while arr reads the array anew after
        // the second, so each slab must rise twice.
        for (int i = 0; i < 2; i++) {
            assertTrue(center[i] > 70 && arr("SlabCenterTemp")[i] > center[i], "slab " + i);
        }
        assertTrue(app.getDoubleValue("Furnace1.TotalEnthalpy") > enthalpy);
        assertTrue(app.getDoubleValue("Furnace1.TotalEnthalpyChange") > 0);
    }

    @Test
    void walkMovesEverySlabByTheDistance() throws Exception {
        start(build());
        // 1001 is charged at the default position and 1002 at 100.
        charge(1001, 70);
        set(design, "SlabPosition", 100);
        charge(1002, 70);
        assertEquals(List.of("FurnaceWalk1.Success"), fire("FurnaceWalk1", "Furnace Walk"));
        // The walk adds 55 to every slab: 0 to 55 and 100 to 155.
        assertArrayEquals(new double[] { 55, 155 }, arr("DistanceIntoFurnace"));
    }

    @Test
    void extractRemovesTheSlabAndPublishesItsAimsWhileAnUnknownCoilFails() throws Exception {
        start(build());
        charge(1001, 70);
        charge(1002, 70);
        charge(1003, 500);
        // values written from outside stay with their slabs when a middle slab leaves
        set(design, "Furnace1.SlabReadiness", 0, 1, 0);
        set(design, "Furnace1.ExpectedTemp", 71, 72, 73);
        // Removing 1002 closes the gap, so index 1 now holds 1003's readiness and temperature.
        extract(1002);
        assertArrayEquals(new double[] { 1001, 1003 }, arr("CoilNumbers"));
        assertArrayEquals(new double[] { 0, 0 }, arr("SlabReadiness"));
        assertArrayEquals(new double[] { 71, 73 }, arr("ExpectedTemp"));
        extract(1001);
        // The extracted slab's coil and aims are published on the extract component, here the aims
        // 1001 carried from its charge.
        assertEquals(1001, app.getDoubleValue("ExtractSlab1.ExtractedCoilNumber"));
        assertEquals(2000, app.getDoubleValue("ExtractSlab1.ExtractedAimR5Temp"));
        assertEquals(2250, app.getDoubleValue("ExtractSlab1.ExtractedAimDischargeTemp"));
        // ExtractCoilNumber still names 1001, which has already left, so the extract fails and the
        // remaining slab stays.
        assertEquals(List.of("ExtractSlab1.Failure"), fire("ExtractSlab1", "Extract Slab"));
        assertArrayEquals(new double[] { 1003 }, arr("CoilNumbers"));
    }

    @Test
    void r5FeedbackMovesTheBiasOnceReadingsPassAndSavesHistory() throws Exception {
        Design built = build();
        // History saving is set on the built bean before the save, so the saved design carries it
        // into the runtime.
        furnace(built).setSaveSlabHistTemp(true);
        furnace(built).setSaveHistFolder(dir.toString());
        start(built);
        // charged near their aim extract temperature, so the extract error is within R5Bias's limit
        charge(1001, 2200);
        charge(1002, 2200);
        extract(1001);
        extract(1002);
        // R5Bias rejects its first reading, which only starts its interval
        r5Feedback(1001, 1900);
        assertEquals(0, app.getDoubleValue("Furnace1.AimR5ExtractBias"));
        // 1001's history is written on its R5 feedback, even though the bias did not move.
        assertTrue(historySaved(1001));
        r5Feedback(1002, 1900);
        // bias error 50 at gain 0.25, clamped to 5 a step
        assertEquals(5, app.getDoubleValue("Furnace1.AimR5ExtractBias"));
        assertEquals(1002, app.getDoubleValue("Furnace1.LastExtCoilNumber"));
        assertEquals(2000, app.getDoubleValue("Furnace1.LastExtAimR5Temp"));
    }

    @Test
    void eleventhExtractedSlabSendsTheOldestToHistoryWhichPurgesOldCoilFiles() throws Exception {
        Design built = build();
        furnace(built).setSaveSlabHistTemp(true);
        furnace(built).setSaveHistFolder(dir.toString());
        furnace(built).setPurgeOlderDataAgeInDays(1);
        start(built);
        // old and other are 25 hours old and recent is 23 hours old, against a purge age of 1 day.
        // other.csv, as old as old, must survive, so the purge goes by more than age.
        long now = System.currentTimeMillis();
        File old = dir.resolve("coil-old-1.csv").toFile(), recent = dir.resolve("coil-recent-2.csv").toFile(),
                other = dir.resolve("other.csv").toFile();
        for (File file : new File[] { old, recent, other }) assertTrue(file.createNewFile());
        old.setLastModified(now - 25 * 3600_000L);
        other.setLastModified(now - 25 * 3600_000L);
        recent.setLastModified(now - 23 * 3600_000L);
        // Eleven slabs are charged and ten extracted, so until the eleventh extraction nothing has
        // gone to history and nothing has been purged.
        for (long coil = 1001; coil <= 1011; coil++) charge(coil, 70);
        for (long coil = 1001; coil <= 1010; coil++) extract(coil);
        assertFalse(historySaved(1001));
        assertTrue(old.exists());
        extract(1011);
        assertTrue(historySaved(1001));
        assertFalse(old.exists());
        assertTrue(recent.exists() && other.exists());
        // the oldest left the slabs awaiting R5 feedback, the second is still there
        r5Feedback(1001, 1900);
        // 1001's feedback no longer finds its slab and leaves LastExtAimR5Temp at 0, while 1002's
        // sets it to 2000.
        assertEquals(0, app.getDoubleValue("Furnace1.LastExtAimR5Temp"));
        r5Feedback(1002, 1900);
        assertEquals(2000, app.getDoubleValue("Furnace1.LastExtAimR5Temp"));
    }

    @Test
    void productionUpdatePublishesTheSixValues() throws Exception {
        start(build());
        // Each input maps in order to a Furnace output, for example PredRate 210 to
        // PredProductionRate.
        String[] inputs = { "PredRate", "MaxRate", "PredMinutes", "MinMinutes", "NextExtractSecs", "LimitingCoil" };
        double[] values = { 210, 250, 95, 80, 45, 1002 };
        for (int i = 0; i < inputs.length; i++) set(design, inputs[i], values[i]);
        assertEquals(List.of("UpdateProd1.Success"), fire("UpdateProd1", "Update Furnace Production Rate"));
        assertArrayEquals(values, Stream.of("PredProductionRate", "MaxProductionRate", "PredProductionMins",
                "MinProductionMins", "NextExtractTime", "LimitingCoilNumber")
                .mapToDouble(var -> app.getDoubleValue("Furnace1." + var)).toArray());
    }

    @Test
    void aBadTriplePassResidenceTimeOrR5AverageFailsWithoutReachingTheFurnace() throws Exception {
        start(build());
        setSlab(design, 1001, 70, 8.5, 0.1);
        // TriplePass and MinResidenceTime are made bad in turn, and each is reset to 0 afterwards,
        // so the next charge fails on its own variable alone.
        for (String var : new String[] { "TriplePass", "MinResidenceTime" }) {
            ((NumberVariable) design.resolveNumberVariable(var)).setStatus(Data.BAD);
            assertEquals(List.of("ChargeSlab1.Failure"), fire("ChargeSlab1", "Charge Slab"), var);
            set(design, var, 0);
        }
        assertEquals(0, app.getDoubleValue("Furnace1.NumberOfSlabs"));
        ((NumberVariable) design.resolveNumberVariable("R5AvgTemp")).setStatus(Data.BAD);
        assertEquals(List.of("UpdateBias1.Failure"), fire("UpdateBias1", "Update Furnace R5 Extract Bias"));
    }

    @Test
    void anErrorInAComponentAfterSuccessDoesNotAlsoFireFailure() throws Exception {
        start(build());
        setSlab(design, 1001, 70, 8.5, 0.1);
        set(design, "ExtractCoilNumber", 1001);
        // A Success output that fires as usual and then throws, as a failing component downstream
        // of it would.
        TriggerOutput successThenError = new TriggerOutput("Success") {
            @Override
            public void processTrigger(GAppBean source, TriggerContext context) throws Exception {
                super.processTrigger(source, context);
                throw new Exception("downstream");
            }
        };
        for (String name : new String[] { "ChargeSlab1", "HeatUpdate1", "ExtractSlab1", "UpdateBias1" }) {
            AbstractGAppBean bean = (AbstractGAppBean) design.getComponentFromName(name).getGAppBean();
            // Only the first output is replaced, and the bean's second output is kept.
            bean.setTriggerOutputs(new TriggerOutput[] { successThenError, bean.getTriggerOutputs()[1] });
            TriggerContext context = new TriggerContext("test");
            // Fired directly rather than through app.fire, so the context can be read after the
            // throw: only Success is recorded in it.
            assertThrows(Exception.class, () -> bean.getTriggerInputs()[0].fire(context), name);
            assertEquals(List.of(name + ".Success"), context.getFiredOutputs());
        }
    }

    @Test
    void slabNodeTempsReadsTheNodeOfTheSlabItsSubscriptsName() throws Exception {
        Design built = build();
        built.addNumberVariable("SlabIdx", 0);
        start(built);
        charge(1001, 70);
        charge(1002, 500);
        // The SlabIdx subscript is resolved on every read, so one resolved variable moves from
        // slab 0 to slab 1. Node 2 reads the charge temperature, and after a heat update it
        // matches the slab's centre temperature.
        IResolvedNumberVariable node = design.resolveNumberVariable("Furnace1.SlabNodeTemps[SlabIdx][2]");
        assertEquals(70, node.getNumberValue().getDoubleValue());
        set(design, "SlabIdx", 1);
        assertEquals(500, node.getNumberValue().getDoubleValue());
        fire("HeatUpdate1", "Update Furnace Heat Model");
        assertEquals(arr("SlabCenterTemp")[1], node.getNumberValue().getDoubleValue());
        // A single subscript is not a valid variable; both the slab and the node are needed.
        assertFalse(design.isValidNumberVariable("Furnace1.SlabNodeTemps[0]"));
    }

    @Test
    void runtimeStateSurvivesARedeployAndARestart() throws Exception {
        start(build());
        charge(1001, 70);
        charge(1002, 70);
        extract(1001);
        r5Feedback(1001, 1985);
        fire("HeatUpdate1", "Update Furnace Heat Model");
        double[] center = arr("SlabCenterTemp");
        // redeployed while running: the new bean takes over the old one's state
        restart();
        // 1001 was extracted, so only 1002 remains, and its R5 head temperature of 1985 carries
        // over.
        assertArrayEquals(new double[] { 1002 }, arr("CoilNumbers"));
        assertEquals(1985, app.getDoubleValue("Furnace1.LastExtR5HeadTemp"));
        // stopped and started: the slabs come back from the runtime folder's Furnace1.ser, published
        // so that a new coil charges before any other update
        app.stop();
        restart();
        // The runtime folder property points at the test folder, so Furnace1.ser is written there.
        assertTrue(dir.resolve("Furnace1.ser").toFile().isFile());
        assertArrayEquals(center, arr("SlabCenterTemp"));
        charge(1003, 70);
        assertArrayEquals(new double[] { 1002, 1003 }, arr("CoilNumbers"));
    }

    @Test
    void r5FeedbackAfterAHeatUpdateKeepsTheFurnacesOwnLimits() throws Exception {
        // At position 300 the slabs sit inside the refractory, as in the heat-update test.
        start(build());
        set(design, "SlabPosition", 300);
        charge(1001, 2200);
        charge(1002, 2200);
        assertEquals(List.of("HeatUpdate1.Success"), fire("HeatUpdate1", "Update Furnace Heat Model"));
        extract(1001);
        extract(1002);
        // furnace 1 takes R5 readings up to 160 s after extraction (furnace 2 up to 168 s)
        for (long coil = 1001; coil <= 1002; coil++) {
            set(design, "R5CoilNumber", coil);
            set(design, "ExtractToR5Time", 165);
            // Every reading is 165 s after extraction, beyond furnace 1's 160 s but within furnace
            // 2's 168 s.
            for (String var : new String[] { "R5HeadTemp", "R5BodyTemp", "R5TailTemp", "R5AvgTemp" }) set(design, var, 1900);
            assertEquals(List.of("UpdateBias1.Success"), fire("UpdateBias1", "Update Furnace R5 Extract Bias"));
        }
        // Both readings fall outside furnace 1's window, so the bias stays 0.
        assertEquals(0, app.getDoubleValue("Furnace1.AimR5ExtractBias"));
    }
}
