/*
 * Stand-in for the speed-test server that the app talks to (its addresses are in
 * res/values/strings.xml), built on the JDK's HTTP server:
 *   GET  /download  streams bytes until the client stops (at most a minute);
 *   POST /upload    answers "ok" at once, then reads and drops the body until the client ends it
 *                   (a stopped upload ends its body early and reads that answer);
 *   POST /result?filename=NAME  stores the body as NAME in the result folder and answers "ok";
 *   GET  /ip        answers the caller's address.
 * Run: java speedtest.SpeedTestServer [port [folder]] (8089 and ./results by default).
 */
package speedtest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Executors;

public class SpeedTestServer {
	private final HttpServer server;
	private final File folder;

	public SpeedTestServer(int port, File folder) throws IOException {
		this.folder = folder;
		folder.mkdirs();
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/download", this::download);
		server.createContext("/upload", this::upload);
		server.createContext("/result", this::result);
		server.createContext("/ip", this::ip);
		server.start();
	}

	public File getFolder() {
		return folder;
	}

	public void stop() {
		server.stop(0);
	}

	private void download(HttpExchange exchange) throws IOException {
		exchange.sendResponseHeaders(200, 0);
		byte[] chunk = new byte[64 * 1024];
		long end = System.currentTimeMillis() + 60000;
		try (OutputStream out = exchange.getResponseBody()) {
			while (System.currentTimeMillis() < end)
				out.write(chunk);
		} catch (IOException stoppedByClient) {
		}
	}

	private void upload(HttpExchange exchange) throws IOException {
		byte[] ok = "ok".getBytes("UTF-8");
		exchange.sendResponseHeaders(200, ok.length);
		exchange.getResponseBody().write(ok);
		exchange.getResponseBody().flush();
		byte[] buffer = new byte[64 * 1024];
		try (InputStream in = exchange.getRequestBody()) {
			while (in.read(buffer) != -1)
				;
		} catch (IOException stoppedByClient) {
		}
		exchange.close();
	}

	private void result(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String name = new File(URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8")).getName();
		Files.copy(exchange.getRequestBody(), new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		answer(exchange, "ok");
	}

	private void ip(HttpExchange exchange) throws IOException {
		answer(exchange, exchange.getRemoteAddress().getAddress().getHostAddress());
	}

	private static void answer(HttpExchange exchange, String text) throws IOException {
		byte[] body = text.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		new SpeedTestServer(port, new File(args.length > 1 ? args[1] : "results"));
		System.out.println("Speed-test server on http://localhost:" + port);
	}
}
