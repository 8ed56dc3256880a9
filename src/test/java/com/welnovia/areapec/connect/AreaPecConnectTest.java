/*
 * Starts the connector through AreaPecConnect.main on free ports and posts XML forms to it: the XML
 * is relayed to a small echo on this machine, and each error gets its status.
 */
package com.welnovia.areapec.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.junit.Test;

public class AreaPecConnectTest {

	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><pec><nom>Clément</nom></pec>";

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static String read(InputStream in) {
		return new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next();
	}

	// Starts the connector in the background with "-p" on a free port and the given "-u", if any.
	private static int start(String... url) throws Exception {
		int port = freePort();
		String[] args = url.length == 0 ? new String[] {"-p", "" + port} : new String[] {"-p", "" + port, "-u", url[0]};
		Thread thread = new Thread(() -> {
			try {
				AreaPecConnect.main(args);
			} catch (Throwable t) {
				throw new RuntimeException(t);
			}
		});
		thread.setDaemon(true);
		thread.start();
		return port;
	}

	// Posts the form field xml, if any, once the connector listens; returns "status content-type" and the body.
	private static String post(int port, String xml) throws Exception {
		String form = xml == null ? "" : "xml=" + URLEncoder.encode(xml, "UTF-8");
		for (int i = 0;; i++) {
			HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port + "/areaPec/areaPecConnect").openConnection();
			con.setDoOutput(true);
			try {
				con.getOutputStream().write(form.getBytes("UTF-8"));
			} catch (ConnectException e) {
				if (i == 50) {
					throw e;
				}
				Thread.sleep(100);
				continue;
			}
			int status = con.getResponseCode();
			return status + " " + con.getContentType() + "\n" + read(status < 400 ? con.getInputStream() : con.getErrorStream());
		}
	}

	@Test
	public void relaysTheXmlInIso88591() throws Exception {
		HttpServer echo = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		echo.createContext("/", exchange -> {
			byte[] body = read(exchange.getRequestBody()).getBytes("ISO-8859-1");
			exchange.getResponseHeaders().set("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		echo.start();
		int port = start("http://localhost:" + echo.getAddress().getPort() + "/pec");
		assertEquals("200 text/xml;charset=iso-8859-1\n<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><pec><nom>Clément</nom></pec>",
				post(port, XML));
		echo.stop(0);
	}

	@Test
	public void answersEachErrorWithItsStatus() throws Exception {
		int noServer = start();
		assertTrue(post(noServer, null).startsWith("400 "));
		assertTrue(post(noServer, "<pec>").startsWith("400 "));
		assertTrue(post(noServer, XML).startsWith("503 "));
		int unreachable = start("http://localhost:" + freePort() + "/pec");
		assertTrue(post(unreachable, XML).startsWith("502 "));
	}

}
