package com.lorletro.hsm.griffincomponents.furnace;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;
import com.griffinopensystems.design.Design;
import com.griffinopensystems.design.runtime.RuntimeApp;
import com.lorletro.hsm.griffincomponents.furnace.gui.FurnaceMapData;
import example.FurnaceExample;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * What a Furnace (furnace 2) publishes on each update: the JSON state file and the map data sent
 * to clients of its map server; and a client coming back after its server goes away.
 */
class FurnaceMapSocketTest {

    @Test
    @Timeout(60)
    void eachUpdateWritesJsonStateAndReachesMapClient(@TempDir File dir) throws Exception {
        System.setProperty("griffin.runtime.dir", dir.getPath());
        File saveFile = new File(dir, "map.design");
        File json = new File(dir, "state.json");
        Design design = FurnaceExample.buildDesign(saveFile);
        Furnace built = (Furnace) design.getComponentFromName("Furnace1").getGAppBean();
        built.setFurnaceNumberVal("2");
        built.setSaveJsonState(true);
        built.setJsonStateFile(json.getPath());
        design.save();
        RuntimeApp app = RuntimeApp.start(saveFile);
        Design running = app.getDesign();
        FurnaceExample.setFurnaceTemps(running, 2300);

        FurnaceExample.setSlab(running, 1001, 70, 8.5, 0.05);
        app.fire("ChargeSlab1", "Charge Slab");
        assertArrayEquals(new long[] { 1001 }, readJson(json).getCoilNumbers());
        FurnaceExample.setSlab(running, 1002, 70, 8.5, 0.05);
        app.fire("ChargeSlab1", "Charge Slab");
        assertArrayEquals(new long[] { 1001, 1002 }, readJson(json).getCoilNumbers());

        BlockingQueue<FurnaceMapData> received = new LinkedBlockingQueue<>();
        FurnaceMapClientSocket client = new FurnaceMapClientSocket("localhost", 2);
        client.addMapListener(evt -> received.add((FurnaceMapData) evt.getNewValue()));
        client.start();
        // updates sent before the client is connected reach no one
        do {
            app.fire("HeatUpdate1", "Update Furnace Heat Model");
        } while (received.poll(1, TimeUnit.SECONDS) == null);
        received.clear();
        app.fire("FurnaceWalk1", "Furnace Walk");
        FurnaceMapData map = received.poll(10, TimeUnit.SECONDS);
        assertArrayEquals(new long[] { 1001, 1002 }, map.getCoilNumbers());
        assertArrayEquals(app.getDoubleArrayValue("Furnace1.DistanceIntoFurnace"), map.getDistIntoFurnace());
        assertArrayEquals(app.getDoubleArrayValue("Furnace1.AverageTemp"), map.getAvgTemp());
        assertArrayEquals(readJson(json).getAvgTemp(), map.getAvgTemp());
    }

    @Test
    @Timeout(30)
    void mapClientReconnectsAfterServerCloses() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            server.setSoTimeout(15000);
            new FurnaceMapClientSocket("localhost", server.getLocalPort() - FurnaceMapServerSocket.TCP_SOCKET_NUMBER).start();
            server.accept().close();
            // the client sees the end of the stream and connects again
            server.accept().close();
        }
    }

    private static FurnaceMapData readJson(File json) throws Exception {
        try (Reader reader = new FileReader(json)) {
            return new Gson().fromJson(reader, FurnaceMapData.class);
        }
    }
}
