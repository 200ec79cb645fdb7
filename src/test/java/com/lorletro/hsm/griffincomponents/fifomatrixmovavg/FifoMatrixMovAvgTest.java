/*
 * Exercises the FIFO matrix both inside a running design and on its own. A two-by-two matrix is
 * saved and started, and samples are written through its per-cell Value variables or through
 * setNumberVariableValue. Firing the update trigger then fills the published Average, Min, Max,
 * Slope, Fifo and MovingAverages variables. Other tests persist the FIFOs across a stop and start.
 * Others push samples straight into FifoDataMovAvg to check how the moving-average windows treat
 * bad, empty and edge slots.
 */
package com.lorletro.hsm.griffincomponents.fifomatrixmovavg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.griffinopensystems.common.Data;
import com.griffinopensystems.design.Design;
import com.griffinopensystems.design.runtime.RuntimeApp;
import com.griffinopensystems.design.variables.IResolvedNumberArrayVariable;
import com.griffinopensystems.design.variables.IResolvedNumberVariable;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The matrix in a running design: samples pushed through its Value variables, the update trigger,
 * the published statistics, and the FIFOs kept across a restart.
 */
class FifoMatrixMovAvgTest {

    @TempDir
    File dir;

    /** Saves and starts a design with Fifo1: columns A and B, rows r1 and r2, FIFOs of 5, window 3. */
    private RuntimeApp start(boolean persist) throws Exception {
        System.setProperty("griffin.runtime.dir", dir.getPath());
        Design design = new Design(new File(dir, "fifo.design"));
        FifoMatrixMovAvg fifo = new FifoMatrixMovAvg();
        fifo.setMovAvgSize(3);
        fifo.setPersistAcrossRestarts(persist);
        // Each column is made with 2 rows, FIFOs of 5 and a window of 3, matching the two row
        // names passed with them.
        fifo.setColumnAndRowName(new FifoMatrixMovAvgColumn[] {new FifoMatrixMovAvgColumn("A", 2, 5, 3),
                new FifoMatrixMovAvgColumn("B", 2, 5, 3)}, new String[] {"r1", "r2"});
        design.add("Fifo1", fifo);
        design.save();
        return RuntimeApp.start(design.getSaveFile());
    }

    private static double[] values(Data[] data) {
        return Arrays.stream(data).mapToDouble(Data::getDoubleValue).toArray();
    }

    @Test
    void updatePublishesStatisticsAndMovingAverages() throws Exception {
        RuntimeApp app = start(false);
        Design design = app.getDesign();
        IResolvedNumberArrayVariable movingAverages = design.resolveNumberArrayVariable("Fifo1.A.r1.MovingAverages");
        IResolvedNumberVariable a1 = design.resolveNumberVariable("Fifo1.A.r1.Value");
        // The one-second pause separates the first sample from the next four, so the slope check
        // has a real time span to measure.
        a1.setNumberValue(new Data(1));
        Thread.sleep(1000);
        for (int v = 2; v <= 5; v++) a1.setNumberValue(new Data(v));
        FifoMatrixMovAvg fifo = (FifoMatrixMovAvg) design.getComponentFromName("Fifo1").getGAppBean();
        // Set through the bean, names are relative to the component, without the Fifo1 prefix.
        fifo.setNumberVariableValue("A.r2.Value", new Data(7));
        fifo.setNumberVariableValue("B.r2.Value", new Data(20));

        // A.r1 holds 1 to 5: the average is 15 / 5 = 3, the min 1 and the max 5. Fifo[4], the
        // oldest slot, holds 1, since slot 0 is the newest.
        assertEquals(List.of("Fifo1.Complete"), app.fire("Fifo1", "FIFO Mov Avg Update").getFiredOutputs());
        assertEquals(3.0, app.getDoubleValue("Fifo1.A.r1.Average"));
        assertEquals(1.0, app.getDoubleValue("Fifo1.A.r1.Min"));
        assertEquals(5.0, app.getDoubleValue("Fifo1.A.r1.Max"));
        assertEquals(4.0, app.getDoubleValue("Fifo1.A.r1.Slope"), 0.1); // 4 up over about a second
        assertEquals(1.0, app.getDoubleValue("Fifo1.A.r1.Fifo[4]"));
        // MovingAverages[1] averages slots 0 to 2 (5, 4 and 3) to 4, while slot 0 has no newer
        // neighbour and averages 5 and 4 to 4.5.
        assertEquals(4.0, app.getDoubleValue("Fifo1.A.r1.MovingAverages[1]"));
        // newest first: 5 4 3 2 1, the window clipped at both ends
        assertArrayEquals(new double[] {4.5, 4, 3, 2, 1.5}, values(movingAverages.getNumberArray()));
        assertEquals(5, movingAverages.getArraySize());
        // A.Averages has one entry per row: r1's 3 and r2's single sample 7. In B.Values, B.r1 was
        // never written and reads -99999.
        assertArrayEquals(new double[] {3, 7}, app.getDoubleArrayValue("Fifo1.A.Averages"));
        assertArrayEquals(new double[] {-99999, 20}, app.getDoubleArrayValue("Fifo1.B.Values"));
    }

    @Test
    void persistedSamplesSurviveRestart() throws Exception {
        RuntimeApp app = start(true);
        IResolvedNumberVariable b1 = app.getDesign().resolveNumberVariable("Fifo1.B.r1.Value");
        b1.setNumberValue(new Data(8));
        b1.setNumberValue(new Data(9));
        app.fire("Fifo1", "FIFO Mov Avg Update");
        app.stop();

        app = RuntimeApp.start(app.getDesign().getSaveFile());
        // Slot 0 is the newest, so after the restart 9 comes first and 8 second, while the third
        // slot was never filled.
        assertEquals(9.0, app.getDoubleValue("Fifo1.B.r1.Fifo[0]"));
        assertEquals(8.0, app.getDoubleValue("Fifo1.B.r1.Fifo[1]"));
        assertEquals(-99999.0, app.getDoubleValue("Fifo1.B.r1.Fifo[2]"));
    }

    @Test
    void movingAveragesLeaveOutBadAndEmptySlots() {
        // A FIFO of 5 with a window of 3; the second push is the sample the check below calls bad.
        FifoDataMovAvg fifo = new FifoDataMovAvg(5, 3);
        fifo.push(new Data(2));
        fifo.push(new Data(0, 50, 2));
        fifo.push(new Data(6));
        // Slot 0 has only 6 beside the bad slot, so it averages to 6. Slot 1 averages 6 and 2 to
        // 4. Slots 2 and 3 each see only the 2. Slot 4 has no filled slot in its window, so it
        // reads -99999.
        fifo.updateStats();
        // newest first: 6, bad, 2, empty, empty
        assertArrayEquals(new double[] {6, 4, 2, 2, -99999}, fifo.getMovingAverages());
    }

    @Test
    void columnGrowsByTheTwoArgumentSetNumRows() {
        // Starting from 1 row and growing to 2 with FIFO size 5, the new row's FIFO still takes
        // the column's window of 3, which the two-argument form is not given.
        FifoMatrixMovAvgColumn column = new FifoMatrixMovAvgColumn("A", 1, 5, 3);
        column.setNumRows(2, 5);
        assertEquals(2, column.getFifos().length);
        assertEquals(3, column.getFifos()[1].getMovAvgSize());
    }

    @Test
    void evenWindowReachesNewerAndStatisticsSkipEmptySlots() {
        FifoDataMovAvg even = new FifoDataMovAvg(5, 4);
        for (int v = 1; v <= 5; v++) even.push(new Data(v));
        // Samples 1 to 5 leave 5 in slot 0. Slot 2 covers slots 0 to 3 (5, 4, 3, 2) for 3.5, and
        // slot 4 covers slots 2 to 4 (3, 2, 1) for 2.
        even.updateStats();
        // two newer and one older sample around each slot, clipped at both ends
        assertArrayEquals(new double[] {4.5, 4, 3.5, 2.5, 2}, even.getMovingAverages());

        // A FIFO of 6 with three pushes, one bad: the average is (2 + 6) / 2 = 4, the min 2 and
        // the max 6, so the bad slot and the three empty ones are skipped.
        FifoDataMovAvg gappy = new FifoDataMovAvg(6, 1);
        gappy.push(new Data(2));
        gappy.push(new Data(0, 50, 2));
        gappy.push(new Data(6));
        gappy.updateStats();
        assertArrayEquals(new double[] {4, 2, 6}, values(new Data[] {gappy.getAverage(), gappy.getMin(), gappy.getMax()}));
    }
}
