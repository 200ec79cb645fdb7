/*
 * Builds the Furnace example design into a temporary runtime folder, saves and starts it, then
 * runs the example's steps while standard output is captured. It checks the printed trigger log
 * for failures and for the outputs that must fire, then reads the matrix's FIFO slots from the
 * running application.
 */
package com.lorletro.hsm.griffincomponents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.griffinopensystems.design.runtime.RuntimeApp;
import example.FurnaceExample;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The example's whole cycle, as the host runs it: no trigger fails, and the components that follow
 * the Furnace's steps fire too, the FIFO matrix on samples written to its columns' Values.
 */
class ExampleRunTest {

    @Test
    void exampleCycleFiresEveryComponent(@TempDir File dir) throws Exception {
        System.setProperty("griffin.runtime.dir", dir.getPath());
        File saveFile = new File(dir, "example.design");
        FurnaceExample.buildDesign(saveFile).save();
        RuntimeApp app = RuntimeApp.start(saveFile);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Output is swapped only around runSteps and restored in finally, so a failing step still
        // gives System.out back. Autoflush keeps every println in the buffer.
        System.setOut(new PrintStream(out, true));
        try {
            FurnaceExample.runSteps(app);
        } finally {
            System.setOut(stdout);
        }
        String printed = out.toString();
        // Any occurrence of Failure fails the test, and the whole captured log is the message, so
        // the failing trigger shows in the report.
        assertEquals(-1, printed.indexOf("Failure"), printed);
        for (String fired : new String[] { "SlabOpt1.Success", "FurnaceSim1.Success", "SlabProfiles1.Success",
                "SlabProfiles2.Success", "FifoMatrixMovAvg1.Complete" }) {
            // Each expected output must appear in the printed form " fired [Name.Output]"; the
            // output's name is the assertion message.
            assertTrue(printed.contains(" fired [" + fired + "]"), fired);
        }
        // each write of a column's Values pushed one sample into every row: three fill the FIFOs
        for (String row : new String[] { "Center.Slab1", "Center.Slab2", "Average.Slab1", "Average.Slab2" }) {
            // Fifo[2] is the third slot of each row's FIFO, read through the running application
            // by its full variable name.
            assertNotEquals(-99999, app.getDoubleValue("FifoMatrixMovAvg1." + row + ".Fifo[2]"), row);
        }
    }
}
