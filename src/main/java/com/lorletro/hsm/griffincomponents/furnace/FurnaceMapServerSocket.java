/*
 * Publishes furnace map snapshots to TCP clients on port 3500 plus the furnace number. The server
 * thread accepts connections and hands each socket to the handler thread. send() queues a map. The
 * handler takes each queued map, serializes it once, and writes the same framed message to every
 * connected client. Clients that fail a write are closed and dropped. start() must be called
 * before anything is accepted or sent.
 */
package com.lorletro.hsm.griffincomponents.furnace;

import com.griffinopensystems.utils.GriffinLogger;
import com.lorletro.hsm.griffincomponents.furnace.gui.FurnaceMapData;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class FurnaceMapServerSocket implements Runnable {
	
	/**
	 * Base port number. Furnace 2 listens on 3502.
	 */
	public static final int TCP_SOCKET_NUMBER = 3500;
	
	int 								furnaceNumber;
	Thread								serverThread;
	ClientHandlerThread					clientHandlerThread;
	LinkedBlockingQueue<FurnaceMapData> mapDataQueue;
	
	public FurnaceMapServerSocket( int furnaceNumber) throws IOException {
		this.furnaceNumber = furnaceNumber;
		// The queue holds at most 5 maps waiting to be sent.
		mapDataQueue = new LinkedBlockingQueue<>(5);
	}
	
	public void start() {
		serverThread = new Thread(this);
		serverThread.start();
		
		clientHandlerThread = new ClientHandlerThread();
		clientHandlerThread.start();
	}
	
	public void send(FurnaceMapData mapData) {
		// offer does not block. When 5 maps are already waiting, it returns false and this map is
		// dropped.
		mapDataQueue.offer(mapData);
	}

	@Override
	public void run() {
		while (true) {
			ServerSocket serverSocket = null;
			try {
				serverSocket = new ServerSocket();
				// Reuse is set before bind so that rebinding after a failure can take the port
				// again.
				serverSocket.setReuseAddress(true);
				serverSocket.bind(new InetSocketAddress(TCP_SOCKET_NUMBER+furnaceNumber));
				while (true) {
					Socket clientSocket = serverSocket.accept();
					// Accepted sockets are not read from. They only receive maps queued after they
					// joined.
					clientHandlerThread.add(clientSocket);
				}
			} catch (Exception e) {
				// Report the error, close the failed socket and wait 5 seconds, as the client does,
				// before opening a new server socket.
				GriffinLogger.error("Error with map server socket on port " + (TCP_SOCKET_NUMBER+furnaceNumber), e);
				try {
					if (serverSocket != null) serverSocket.close();
					Thread.sleep(5000);
				} catch (Exception x) { }
			}
		}
	}
	
	class ClientHandlerThread extends Thread {

		// Added to by the server thread while this thread sends, so sends go over a snapshot.
		List<Socket> clients = new CopyOnWriteArrayList<>();
		
		public ClientHandlerThread() {
			
		}

		@Override
		public void run() {			
			while (true) {
				try {
					// Wait for the next map data from the queue.
					FurnaceMapData mapData = mapDataQueue.take();
					// The map is serialized once and the same bytes go to every client.
					byte serBytes[] = mapData.toBytes();
					
					ArrayList<Socket> closed = new ArrayList<>();
					for (Socket s : clients) {
						try {
							OutputStream so = s.getOutputStream();

							// Six header bytes, 0xFF down to 0xFA.
							int headerByte = 0xFF;
							for (int i = 0; i < 6; i++) {
								so.write(headerByte - i);
							}
							
							// ByteBuffer writes the int big-endian, so a 1000-byte payload is sent
							// as the 4 bytes 0, 0, 3, 232 after the header.
							byte sizeBytes[] = ByteBuffer.allocate(4).putInt(serBytes.length).array();
							so.write(sizeBytes);
							so.write(serBytes);
							so.flush();
						} catch (Exception x) {
							GriffinLogger.error("Error with client", x);
							closed.add(s);
						}
					}
					
					// Failed sockets are removed after the loop.
					for (Socket s : closed) {
						s.close();
						clients.remove(s);
					}
					
				} catch (Exception x) {
					// Errors from take() or toBytes() are logged and the loop goes on to the next
					// map. A map whose serialization fails is not sent to anyone.
					GriffinLogger.error("Error with client", x);
				}
			}
		}

		public void add(Socket socket) {
			clients.add(socket);
		}
		
	}
}
