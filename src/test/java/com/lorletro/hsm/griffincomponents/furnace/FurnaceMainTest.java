/*
 * Starts the furnace program's main entry on a background thread, with its runtime directory
 * pointed at a temporary folder. The test then acts as a map client: it retries the connection
 * until main's map server listens, reads one map frame and checks that it holds only coil 1.
 * Finally it waits for the state file to appear. Every wait is bounded, by the thread staying
 * alive, the socket timeout or a fixed number of sleeps.
 */
package com.lorletro.hsm.griffincomponents.furnace;

import static org.junit.jupiter.api.Assertions.*;

import com.lorletro.hsm.griffincomponents.furnace.gui.FurnaceMapData;
import java.io.DataInputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Furnace.main's run loop, in its first round: it charges coil 1, heats it, sends its map on port
 * 3501 and writes its runtime state. The loop then sleeps a minute a round; it is left to run on
 * as a daemon thread, which ends with the test JVM.
 */
class FurnaceMainTest {

    @TempDir
    Path dir;

    @Test
    void mainRunsItsLoop() throws Exception {
        System.setProperty("griffin.runtime.dir", dir.toString());
        Thread loop = new Thread(() -> {
            try {
                Furnace.main(new String[0]);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        loop.setDaemon(true);
        loop.start();
        Socket socket = null;
        // Retrying stops once the thread has died, so a main that throws ends the wait and fails
        // the null check below.
        while (socket == null && loop.isAlive()) {
            try {
                // The map port for furnace 1 is one above TCP_SOCKET_NUMBER.
                socket = new Socket("localhost", FurnaceMapServerSocket.TCP_SOCKET_NUMBER + 1);
            } catch (ConnectException ex) {
                Thread.sleep(1);
            }
        }
        assertNotNull(socket, "main ended before opening its map server");
        // a map sent before the connection is missed; the next round's comes a minute later
        socket.setSoTimeout(90_000);
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            // Each map frame begins with this fixed six-byte marker, then a four-byte length and
            // that many bytes of map data.
            assertArrayEquals(new byte[] { -1, -2, -3, -4, -5, -6 }, in.readNBytes(6));
            FurnaceMapData map = FurnaceMapData.fromBytes(in.readNBytes(in.readInt()));
            assertArrayEquals(new long[] { 1 }, map.getCoilNumbers());
        }
        File state = dir.resolve("Furnace1.ser").toFile();
        // Polls up to 100 times at 50 ms, about five seconds, since the state file may be written
        // after the map is sent.
        for (int i = 0; i < 100 && !state.isFile(); i++) Thread.sleep(50);
        assertTrue(state.isFile());
    }
}
