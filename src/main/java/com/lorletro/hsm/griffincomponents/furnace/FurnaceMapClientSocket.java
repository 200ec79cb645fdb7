package com.lorletro.hsm.griffincomponents.furnace;

import com.lorletro.hsm.griffincomponents.furnace.gui.FurnaceMapData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Keeps a connection to the furnace map server and turns each framed message into a FurnaceMapData
 * event for the listeners.
 */
public class FurnaceMapClientSocket implements Runnable {

	int furnaceNumber;
	String server;
	
	public FurnaceMapClientSocket(String server, int furnaceNumber) {
		this.server = server;
		this.furnaceNumber = furnaceNumber;
	}

	Thread readThread;
	
	public void start() {
		readThread = new Thread(this);
		readThread.start();
	}

	/**
	 * Loops because one read may return fewer bytes than asked. It returns only once arr is full.
	 */
	private void readBytes(InputStream is, byte arr[]) throws Exception {
		int numBytesRead = 0;
		do {
			int br = is.read(arr, numBytesRead, arr.length-numBytesRead);
			if (br<0) throw new Exception("Socket closed.");
			numBytesRead += br;
		} while (numBytesRead<arr.length);
	}

	/**
	 * Initial capacity is capped at 8192, so a large declared size does not allocate up front. A
	 * length of 0 returns an empty array.
	 */
	private byte[] readBytes(InputStream is, int length) throws Exception {
		if (length < 0) throw new Exception("Invalid message size " + length);
		byte buf[] = new byte[8192];
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, buf.length));
		int remaining = length;
		while (remaining > 0) {
			int br = is.read(buf, 0, Math.min(buf.length, remaining));
			if (br<0) throw new Exception("Socket closed.");
			out.write(buf, 0, br);
			remaining -= br;
		}
		return out.toByteArray();
	}
	
	
	ArrayList<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();
	public synchronized void addMapListener(PropertyChangeListener listener) { listeners.add(listener); }
	/**
	 * Runs on the read thread, so listeners must not block, or reading stalls.
	 */
	private synchronized void notifyListeners( FurnaceMapData mapData) { 
		PropertyChangeEvent evt = new PropertyChangeEvent(this, "FurnaceMapData", null, mapData);
		for (PropertyChangeListener listener : listeners) listener.propertyChange(evt);
	}
	
	@Override
	public void run() {
		while (true) {
			try {
				// Port is 3500 plus the furnace number, matching
				// FurnaceMapServerSocket.TCP_SOCKET_NUMBER + furnaceNumber.
				Socket socket = new Socket(server, FurnaceMapServerSocket.TCP_SOCKET_NUMBER + furnaceNumber);
				InputStream is = socket.getInputStream();
				try {
					while (true) {
						// Read the TCP stream until the header bytes 0xFF down to 0xFA are found.
						int headerByte = 0xFF, b;
						// Each matching byte moves the expected value down one. A mismatched byte
						// is consumed and the scan starts again at 0xFF. End of stream closes the
						// socket and reconnects.
						while (headerByte == (b = is.read())) {
							headerByte--;
							if (headerByte==0xF9) break;
						}
						if (b < 0) throw new Exception("Socket closed.");
						if (headerByte==0xF9) {
							// The complete header was found.
							byte sizeBytes[] = new byte[4];
							readBytes(is, sizeBytes);
							ByteBuffer bb = ByteBuffer.wrap(sizeBytes);
							// ByteBuffer reads big-endian, matching the server's putInt. A
							// negative size throws and forces a reconnect.
							int numBytes = bb.getInt();
							byte serBytes[] = readBytes(is, numBytes);
							
							// Create a map data object from the byte array.
							FurnaceMapData mapDat = FurnaceMapData.fromBytes(serBytes);
							
							// Notify all listeners that we have a new map.
							notifyListeners(mapDat);
						}
					}
				} catch (Exception x) {
					x.printStackTrace(System.err);
					socket.close();
				}
			} catch (ConnectException x) {
				// Just swallow this exception and try to reconnect silently.
			} catch (Exception x) {
				x.printStackTrace(System.err);
			}
			try {
				// Waits 5 seconds before every reconnect attempt, whatever the failure. An
				// interrupt is printed and does not stop the loop.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace(System.err);
			}
		}
	}

	
	
}
