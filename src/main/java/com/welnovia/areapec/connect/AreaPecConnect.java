/*
 * Starts an embedded Jetty HTTP server with one servlet at /areaPec/areaPecConnect and blocks
 * until that server stops. The servlet gets an optional URL from the command line. A shutdown hook
 * stops the server when the JVM exits. Any failure during startup is logged and rethrown.
 */
package com.welnovia.areapec.connect;

import com.welnovia.areapec.connect.servlets.AreaFsePecConnectServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AreaPecConnect {

	private static Logger logger = LoggerFactory.getLogger(AreaPecConnect.class);
	/**
	 * Upper limit on form content size, 2*1024*1024 = 2097152 bytes.
	 */
	private final static int MAX_FORM_CONTENT_SIZE = 2*1024*1024; // 2 mo
	private static int DEFAULT_HTTP_PORT = 2345;
	
	private static Server server;
	
	// -----------------------------------------------------
	// MAIN
	// -----------------------------------------------------

	public static void main(String[] args) throws Throwable {
		int port = DEFAULT_HTTP_PORT;
		String url = null;

		try {
			// The hook is registered before the server exists and reads the static field only at
			// shutdown. If startup failed before the server was constructed, the field is null and
			// nothing is stopped.
			Runtime.getRuntime().addShutdownHook(new Thread() {
	            @Override
	            public void run() {
	                if (server != null) {
	                 logger.debug("Arrêt du server HTTP");
	                 try {
						server.stop();
					} catch (Exception e) {
						logger.error("Erreur lors de l'arrêt du serveur HTTP : {}", e.getMessage());
					}
	                }
	            }
	        });
			
			logger.debug("Paramétrage du Service HTTP...");
			
			// Each of "-p" and "-u" consumes the next argument. For example, "-p 8080 -u x" sets
			// port to 8080 and url to "x". A flag given as the last argument throws
			// ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException.
			for (int i = 0; i < args.length; i++) {
				if ("-p".equalsIgnoreCase(args[i])) {
					port = Integer.valueOf(args[i+1]);
					logger.debug("Port : {}", port);
					i++;
				}
				if ("-u".equalsIgnoreCase(args[i])) {
					url = args[i+1];
					logger.debug("Serveur : {}", url);
					i++;
				}
			}
			
			server = new Server(port);
		    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
		    context.setContextPath("/areaPec");
		    context.setMaxFormContentSize(MAX_FORM_CONTENT_SIZE);
		    server.setHandler(context);
		    // url stays null when "-u" is not given.
		    context.addServlet(new ServletHolder(new AreaFsePecConnectServlet(url)),"/areaPecConnect");
		    
		    server.start();
		    logger.debug("Serveur HTTP démarré");
		    // Keeps the main thread blocked until the server stops.
		    server.join();
		} catch (Throwable t) {
			logger.error("Exception levée : {}", t.getMessage());
			throw t;
		}
		
	}

}
