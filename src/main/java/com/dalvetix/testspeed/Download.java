package com.dalvetix.testspeed;

import java.io.DataInputStream;
import java.net.URL;
import java.net.URLConnection;

public class Download {
	private String address;
	private volatile boolean stop = false;
	private volatile long currentDownload;

	public Download(String addr) {
		stop = false;
		address = addr;
	}

	/**
	 * Streams the whole response, adding each chunk's byte count to the running total until the
	 * stream ends or stop() is called. Returns false if the address or the connection fails.
	 */
	public boolean start() {
		try {
			URL url = new URL(address);
			URLConnection con = url.openConnection();
			// Turns off caching so the bytes counted come from the connection rather than from a
			// stored copy.
			con.setUseCaches(false);

			DataInputStream dis = new DataInputStream(con.getInputStream());
			byte[] buffer = new byte[1024];

			int read;
			while (!stop && (read = dis.read(buffer)) != -1)
				currentDownload += read;

			dis.close();
		}

		catch (Exception e) {
			System.out.println("Error");
			return false;
		}
		return true;
	}

	public void stop() {
		stop = true;
	}

	public long getCurrentDownload() {
		return currentDownload;
	}
}
