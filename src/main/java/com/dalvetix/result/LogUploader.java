package com.dalvetix.result;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts one saved file to the result server: the stream's bytes as the body, the file's name as
 * the "filename" query parameter. uploadLog returns the server's reply, "ok" when it stored the
 * file.
 */
public class LogUploader {
	private String address;
	private InputStream in;
	private String filename;

	public LogUploader(String address, InputStream in, String filename) {
		this.address = address;
		this.in = in;
		this.filename = filename;
	}

	public String uploadLog() throws IOException {
		URL url = new URL(address + "?filename=" + URLEncoder.encode(filename, "UTF-8"));
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		OutputStream out = con.getOutputStream();
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1)
			out.write(buffer, 0, read);
		out.close();
		BufferedReader reply = new BufferedReader(new InputStreamReader(con.getInputStream()));
		String msg = reply.readLine();
		reply.close();
		con.disconnect();
		return msg;
	}
}
