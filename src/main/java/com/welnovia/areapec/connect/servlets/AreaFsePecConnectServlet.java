/*
 * Relays the XML posted in the form field "xml" to the remote PEC server given with "-u": the XML is
 * parsed, serialized by XmlUtils in ISO-8859-1 and posted as text/xml, and the server's status,
 * content type and body are handed back. Each error is answered with its status and a short message.
 */
package com.welnovia.areapec.connect.servlets;

import com.welnovia.areapec.connect.misc.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class AreaFsePecConnectServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static Logger logger = LoggerFactory.getLogger(AreaFsePecConnectServlet.class);

	private final String url;

	public AreaFsePecConnectServlet(String url) {
		this.url = url;
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String xml = req.getParameter("xml");
		if (xml == null || xml.isEmpty()) {
			error(resp, HttpServletResponse.SC_BAD_REQUEST, "Paramètre xml absent");
			return;
		}
		String body;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Element root = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			// The JDK's serializer would name the encoding declared by the posted XML, so its root is
			// moved into a new document, whose declaration then names ISO-8859-1.
			Document doc = builder.newDocument();
			doc.appendChild(doc.importNode(root, true));
			body = XmlUtils.documentToString(doc);
		} catch (Exception e) {
			error(resp, HttpServletResponse.SC_BAD_REQUEST, "XML invalide : " + e.getMessage());
			return;
		}
		if (url == null) {
			error(resp, HttpServletResponse.SC_SERVICE_UNAVAILABLE, "Aucun serveur configuré (-u)");
			return;
		}
		HttpURLConnection con;
		int status;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml; charset=" + XmlUtils.DEFAULT_CHARSET);
			con.getOutputStream().write(body.getBytes(XmlUtils.DEFAULT_CHARSET));
			status = con.getResponseCode();
		} catch (IOException e) {
			error(resp, HttpServletResponse.SC_BAD_GATEWAY, "Serveur injoignable : " + e.getMessage());
			return;
		}
		logger.debug("Réponse du serveur : {}", status);
		resp.setStatus(status);
		resp.setContentType(con.getContentType());
		try (InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream()) {
			byte[] buf = new byte[8192];
			for (int n; in != null && (n = in.read(buf)) > 0;) {
				resp.getOutputStream().write(buf, 0, n);
			}
		}
	}

	private static void error(HttpServletResponse resp, int status, String message) throws IOException {
		logger.error(message);
		resp.setStatus(status);
		resp.setContentType("text/plain; charset=UTF-8");
		resp.getWriter().println(message);
	}

}
