/*
 * Exercises the furnace's map publishing end to end, and the socket classes on their own. The
 * first test configures the example design's furnace bean before saving it, starts a runtime from
 * the saved file and drives it by firing named actions. It then compares the JSON file and a live
 * client's maps with the runtime's array variables. The other tests take free ports from
 * ServerSocket(0) and pass the port minus TCP_SOCKET_NUMBER as the furnace number, so that the
 * component uses the chosen port. Each test has a timeout because its waits loop without a limit.
 */
package com.lorletro.hsm.griffincomponents.furnace;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;
import com.griffinopensystems.design.Design;
import com.griffinopensystems.design.runtime.RuntimeApp;
import com.lorletro.hsm.griffincomponents.furnace.gui.FurnaceMapData;
import example.FurnaceExample;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * What a Furnace (furnace 2) publishes on each update: the JSON state file and the map data sent
 * to clients of its map server; and a client coming back after its server goes away, and a map
 * server on a taken port or taking a client while it sends.
 */
class FurnaceMapSocketTest {

    @Test
    @Timeout(60)
    void eachUpdateWritesJsonStateAndReachesMapClient(@TempDir File dir) throws Exception {
        System.setProperty("griffin.runtime.dir", dir.getPath());
        File saveFile = new File(dir, "map.design");
        File json = new File(dir, "state.json");
        Design design = FurnaceExample.buildDesign(saveFile);
        // The runtime is started from the saved file, so these settings must be made on the bean
        // before design.save.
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
        // Each charge rewrites the JSON file with the coils in charge order: one coil after the
        // first charge, both after the second.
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
        // Drops the maps from the heat updates so that the next one polled comes from the walk.
        received.clear();
        app.fire("FurnaceWalk1", "Furnace Walk");
        // poll returns null after ten seconds without a map, which fails the next line.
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
            // An accept that waits longer than 15 seconds throws, failing the test instead of
            // hanging.
            server.setSoTimeout(15000);
            new FurnaceMapClientSocket("localhost", server.getLocalPort() - FurnaceMapServerSocket.TCP_SOCKET_NUMBER).start();
            server.accept().close();
            // the client sees the end of the stream and connects again
            server.accept().close();
        }
    }

    @Test
    @Timeout(30)
    void mapServerReportsATakenPortAndWaitsBeforeTryingAgain() throws Exception {
        List<String> logged = new CopyOnWriteArrayList<>();
        // Collects every message the map server formats through the logger named "Griffin".
        SqlOutTest.capture(LogManager.getLogger("Griffin"), logged);
        try (ServerSocket taken = new ServerSocket(0)) {
            // The server is pointed at the port the ServerSocket already holds, so it cannot bind.
            new FurnaceMapServerSocket(taken.getLocalPort() - FurnaceMapServerSocket.TCP_SOCKET_NUMBER).start();
            while (logged.isEmpty()) Thread.sleep(10);
            // After the first message the test waits one more second; finding exactly one message
            // shows that no further attempt was logged in that time.
            Thread.sleep(1000);
            assertEquals(List.of("Error with map server socket on port " + taken.getLocalPort()), logged);
        }
    }

    @Test
    @Timeout(60)
    void clientConnectingWhileAMapIsSentLeavesTheMapToTheOtherClients() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        FurnaceMapServerSocket mapServer = new FurnaceMapServerSocket(port - FurnaceMapServerSocket.TCP_SOCKET_NUMBER);
        mapServer.start();
        // The server's live client list, read directly to know when each connection has been
        // accepted.
        List<Socket> clients = mapServer.clientHandlerThread.clients;
        Socket slow = connect(port);
        while (clients.size() < 1) Thread.sleep(1);
        Socket other = connect(port);
        while (clients.size() < 2) Thread.sleep(1);
        // a map larger than the socket buffers holds the send at the first client until it reads
        FurnaceMapData map = new FurnaceMapData();
        // Six million coil numbers; the slow client reads nothing until the loop below, so the
        // send stays blocked writing to it.
        map.setCoilNumbers(new long[6_000_000]);
        mapServer.send(map);
        while (slow.getInputStream().available() == 0) Thread.sleep(1);
        connect(port);
        while (clients.size() < 3) Thread.sleep(1);
        other.setSoTimeout(10_000);
        // Both clients present when the send began must get the whole frame; the third, which
        // joined mid-send, is never read.
        for (Socket client : new Socket[] { slow, other }) {
            DataInputStream in = new DataInputStream(client.getInputStream());
            assertArrayEquals(new byte[] { -1, -2, -3, -4, -5, -6 }, in.readNBytes(6));
            assertEquals(6_000_000, FurnaceMapData.fromBytes(in.readNBytes(in.readInt())).getNumSlabs());
        }
    }

    /**
     * Retries every 10 ms until something accepts, with no limit of its own.
     */
    private static Socket connect(int port) throws Exception {
        while (true) {
            try {
                return new Socket("localhost", port);
            } catch (ConnectException ex) {
                Thread.sleep(10);
            }
        }
    }

    /**
     * Parses the state file with Gson into FurnaceMapData, so the file's field names must match
     * that class's fields.
     */
    private static FurnaceMapData readJson(File json) throws Exception {
        try (Reader reader = new FileReader(json)) {
            return new Gson().fromJson(reader, FurnaceMapData.class);
        }
    }
}
