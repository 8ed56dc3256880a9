/*
 * Stand-in for the remote PEC server, to try the connector on this machine: a JDK HTTP server,
 * started with "java stubs/PecServerStub.java PORT", that answers every POST with the body it
 * received, as text/xml; charset=ISO-8859-1.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class PecServerStub {

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=ISO-8859-1");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("Serveur PEC de test à l'écoute sur le port " + args[0]);
	}

}
