package com.lorletro.hsm.griffincomponents;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.griffinopensystems.design.runtime.RuntimeApp;
import example.FurnaceExample;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

/**
 * The example's whole cycle, as the host runs it: every trigger ends on Success, and the furnace
 * keeps the two slabs left after one of three is extracted.
 */
class ExampleRunTest {

    @Test
    void exampleCycleSucceeds() throws Exception {
        File saveFile = new File(Files.createTempDirectory("design").toFile(), "example.design");
        FurnaceExample.buildDesign(saveFile).save();
        RuntimeApp app = RuntimeApp.start(saveFile);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            FurnaceExample.runSteps(app);
        } finally {
            System.setOut(stdout);
        }
        String printed = out.toString();
        assertEquals(-1, printed.indexOf("Failure"), printed);
        assertEquals(15, printed.split("Success").length - 1, printed);
        assertEquals(2, app.getDesign().resolveNumberVariable("Furnace1.NumberOfSlabs").getNumberValue().getIntValue());
    }
}
