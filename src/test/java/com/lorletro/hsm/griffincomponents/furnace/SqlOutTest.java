/*
 * Starts one runtime holding a Furnace bean whose SQL output points at a local PostgreSQL
 * database, and keeps a separate JDBC connection to read the slab table back. Before each test the
 * furnace is emptied, the settings a test may change are reset, and the table is dropped and
 * rebuilt from the schema resource beside SqlOut. Tests call the running bean's charge, walk, heat
 * and extract methods directly and compare the table rows, as text, with fixed strings or with the
 * furnace's own slabs. Export errors are seen through messages captured from the test logger.
 */
package com.lorletro.hsm.griffincomponents.furnace;

import static org.junit.jupiter.api.Assertions.*;

import com.griffinopensystems.design.Design;
import com.griffinopensystems.design.runtime.RuntimeApp;
import com.lorletro.hsm.furnaceopt.input.data.SlabData;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The slab table export, through a running Furnace, against the PostgreSQL server on localhost
 * (database, role and password "furnace"), with the table made from the shipped schema.
 */
class SqlOutTest {

    /**
     * The running design's bean, shared by all tests; the bean built in start is only the one
     * saved to the design file.
     */
    static Furnace furnace;
    static Connection db;
    static final Logger logger = LogManager.getLogger("SqlOutTest");
    static final List<String> logged = new ArrayList<>();

    @BeforeAll
    static void start(@TempDir File dir) throws Exception {
        System.setProperty("griffin.runtime.dir", dir.getPath());
        Furnace bean = new Furnace();
        bean.setFurnaceNumberVal("1");
        bean.setMillHoldCondition("0");
        bean.setPacing("0");
        bean.setTempLossModelBias("0");
        bean.setNetEfficiency("0");
        bean.setRunningEfficiency("0");
        SqlOut out = bean.getSqlOut();
        out.setEnableOutput(true);
        out.setSqlServer("localhost");
        out.setSqlPort(5432);
        out.setSqlDbName("furnace");
        out.setSqlUserName("furnace");
        out.setSqlPassword("furnace");
        out.setTableName("FurnaceSlabs");
        Design design = new Design(new File(dir, "sql.design"));
        design.add("Furnace1", bean);
        design.save();
        // The runtime is started from the saved file, so the component used from here on is the
        // runtime's instance.
        furnace = (Furnace) RuntimeApp.start(design.getSaveFile()).getDesign().getComponentFromName("Furnace1").getGAppBean();

        capture(logger, logged);
        ((org.apache.logging.log4j.core.Logger) logger).setAdditive(false);
        db = DriverManager.getConnection("jdbc:postgresql://localhost:5432/furnace", "furnace", "furnace");
    }

    /** Adds each message that logger logs to logged. */
    static void capture(Logger logger, List<String> logged) {
        // No filter and no layout; the true flag makes Log4j ignore exceptions thrown while
        // appending.
        AbstractAppender appender = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                logged.add(event.getMessage().getFormattedMessage());
            }
        };
        // An appender must be started before Log4j passes it events.
        appender.start();
        ((org.apache.logging.log4j.core.Logger) logger).addAppender(appender);
    }

    @BeforeEach
    void emptyFurnaceAndNewTable() throws Exception {
        furnace.clearAllSlabsInFurnace();
        // Other tests turn output off or point it at port 1, and the static furnace would keep
        // those settings into the next test.
        furnace.getSqlOut().setEnableOutput(true);
        furnace.getSqlOut().setSqlPort(5432);
        logged.clear();
        try (Statement st = db.createStatement();
                InputStream schema = SqlOut.class.getResourceAsStream("slab_table.sql")) {
            st.execute("DROP TABLE IF EXISTS FurnaceSlabs");
            st.execute(new String(schema.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private void charge(long coil, char side) throws Exception {
        // Only the coil number and side vary; the expected rows show that these arguments give a
        // distance of 20 and temperatures of 70.0.
        furnace.chargeSlab(coil, 20, 70, side, 300, 50, 9, 40000, 2100, 0.05, 0.01, 0.3, 0, 2300, false, 0, 0, logger);
    }

    /** The table's rows, as "coil distance side top mid bottom avg", ordered by coil number. */
    private List<String> tableRows() throws Exception {
        List<String> rows = new ArrayList<>();
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery("SELECT CoilNumber, FurnaceDistance,"
                + " FurnaceSide, TopTemperature, MidTemperature, BottomTemperature, AvgTemperature FROM FurnaceSlabs ORDER BY CoilNumber")) {
            while (rs.next()) {
                // For SQL NULL columns, getInt and getDouble return 0 and getString returns null,
                // so a row with only a coil number reads as zeros and null.
                rows.add(rs.getInt(1) + " " + rs.getInt(2) + " " + rs.getString(3) + " " + rs.getDouble(4) + " "
                        + rs.getDouble(5) + " " + rs.getDouble(6) + " " + rs.getDouble(7));
            }
        }
        return rows;
    }

    private List<String> furnaceRows() {
        // Builds the same row format from the furnace's slabs, with the distance rounded to a
        // whole number, to compare with the table once heating makes the temperatures too awkward
        // to write out.
        return furnace.getSlabs().stream().sorted(Comparator.comparingLong(SlabData::getCoilNumber))
                .map(s -> s.getCoilNumber() + " " + Math.round(s.getDistanceIntoFurnace()) + " " + s.getFurnaceSideChar() + " "
                        + s.getCalcTopTemp() + " " + s.getCalcMidTemp() + " " + s.getCalcBottomTemp() + " " + s.getCalcAvgTemp())
                .toList();
    }

    @Test
    void tableHoldsTheFurnacesSlabsAfterEachMove() throws Exception {
        charge(101, 'A');
        charge(102, 'B');
        assertEquals(List.of("101 20 A 70.0 70.0 70.0 70.0", "102 20 B 70.0 70.0 70.0 70.0"), tableRows());

        // Walking 30 moves both slabs from 20 to 50, and the table is rewritten with the new
        // distance.
        furnace.walkFurnace(30, logger);
        assertEquals(List.of("101 50 A 70.0 70.0 70.0 70.0", "102 50 B 70.0 70.0 70.0 70.0"), tableRows());

        double[] temps = new double[12];
        // Every temperature array holds twelve values of 2100, and each clone gives the call its
        // own array.
        Arrays.fill(temps, 2100);
        furnace.updateHeatModel(temps, temps.clone(), temps.clone(), 1800, temps.clone(), 600, logger);
        // Shows the heat update changed the temperatures, so the comparison below checks real
        // values rather than the charge temperature.
        assertTrue(furnace.getSlab(0).getCalcAvgTemp() > 70);
        assertEquals(furnaceRows(), tableRows());

        furnace.extractSlab(101, false, logger);
        assertEquals(List.of("102"), tableRows().stream().map(row -> row.split(" ")[0]).toList());
        assertEquals(furnaceRows(), tableRows());
        assertTrue(logged.isEmpty(), logged.toString());
    }

    @Test
    void disabledOutputLeavesTheTableUntouched() throws Exception {
        try (PreparedStatement st = db.prepareStatement("INSERT INTO FurnaceSlabs (CoilNumber) VALUES (?)")) {
            st.setInt(1, 999);
            st.execute();
        }
        furnace.getSqlOut().setEnableOutput(false);
        charge(101, 'A');
        furnace.walkFurnace(30, logger);
        // With output off, the charge and the walk leave the inserted row as the only one.
        assertEquals(List.of("999 0 null 0.0 0.0 0.0 0.0"), tableRows());
    }

    @Test
    void failedConnectionIsLoggedAndSlabsStillMove() throws Exception {
        // Nothing listens on port 1, so every export fails.
        furnace.getSqlOut().setSqlPort(1);
        charge(101, 'A');
        furnace.walkFurnace(30, logger);
        // One message for the charge and one for the walk.
        assertEquals(List.of("Error saving to SQL", "Error saving to SQL"), logged);
        // The walk still moved the slab from 20 to 50 despite the failed export.
        assertEquals(50, furnace.getSlab(0).getDistanceIntoFurnace());
        assertTrue(tableRows().isEmpty());
    }
}
