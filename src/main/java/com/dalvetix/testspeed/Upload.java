/*
 * Sends a stream of zero bytes in an HTTP POST so the amount sent can be sampled while the request
 * runs. Upload wraps one UploadEntity: setFileSizeId sets its content length, start blocks while
 * the client writes the entity, and another thread can poll getCurrentUpload or call stop. The
 * entity's write loop checks the stop flag before each 1024-byte block.
 */
package com.dalvetix.testspeed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class Upload {
	private String upload_address;
	/**
	 * Byte limits chosen by index; the default index 4 is Long.MAX_VALUE, so that upload runs
	 * until stop is called or a write fails.
	 */
	private final CharSequence[] fileSizeByte = { "524288", "1048576",
			"3145728", "5242880", Long.MAX_VALUE + "" };
	private int fileSizeId = 4;
	private UploadEntity uploadEntity;

	public Upload(String addr) {
		uploadEntity = new UploadEntity(Long.parseLong(fileSizeByte[fileSizeId]
				+ ""));
		upload_address = addr;
	}

	public void setFileSizeId(int id) {
		// id must be 0 to 4, or the array lookup throws.
		fileSizeId = id;
		uploadEntity.setContentLength(Long.parseLong(fileSizeByte[fileSizeId]
				+ ""));
	}

	public void start() {
		// Any failure, including a failed connection, is caught and start simply returns.
		try {
			HttpPost httppost = new HttpPost(upload_address);
			DefaultHttpClient httpClient = new DefaultHttpClient();

			httppost.setEntity(uploadEntity);
			httpClient.execute(httppost);

			httpClient.getConnectionManager().shutdown();

		} catch (Exception e) {
		}

	}

	public void stop() {
		uploadEntity.stopUpload();
	}

	public long getCurrentUpload() {
		return uploadEntity.getUploadedSize();
	}

	public class UploadEntity extends AbstractHttpEntity implements Cloneable {
		volatile long uploadedSize = 0;
		long contentLength = 0;
		long count, startUpload, endUpload;
		volatile boolean uploadStop = false;
		OutputStream outstream;

		public UploadEntity(long conlength) {
			contentLength = conlength;
		}

		public void setContentLength(long contlen) {
			contentLength = contlen;
		}

		public InputStream getContent() throws IOException,
				IllegalStateException {
			return null;
		}

		public long getContentLength() {
			return contentLength;
		}

		public boolean isRepeatable() {
			return false;
		}

		public boolean isStreaming() {
			return false;
		}

		public long getUploadedSize() {
			return uploadedSize;
		}

		public void stopUpload() {
			uploadStop = true;
		}

		public void writeTo(OutputStream out) throws IOException {
			outstream = out;
			if (outstream == null) {
				throw new IllegalArgumentException("Output stream may not be null");
			}

			// Only whole blocks are sent: 524288 bytes gives 512 blocks, and any remainder under
			// 1024 bytes is dropped.
			count = contentLength / 1024;

			byte[] tmp = new byte[1024];

			startUpload = System.currentTimeMillis();

			for (long i = 0; i < count; i++) {
				if (uploadStop == false) {
					outstream.write(tmp);
					// uploadedSize is volatile so polls from another thread see the running total;
					// nothing shown resets it between uploads.
					uploadedSize += tmp.length;
				} else
					break;
			}
			endUpload = System.currentTimeMillis();
			outstream.flush();
			outstream.close();
		}

		public void setUploadStop(boolean stop) {
			uploadStop = stop;
		}

		public long getStartUpload() {
			return startUpload;
		}

		public long getEndUpload() {
			return endUpload;
		}

	}
}
