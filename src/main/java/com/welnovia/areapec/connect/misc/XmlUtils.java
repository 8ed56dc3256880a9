/*
 * Serializes DOM nodes and whole documents to strings with a JAXP Transformer. Output is not
 * indented, and the charset defaults to ISO-8859-1 when the encoding passed is null. Serialized
 * nodes have no XML declaration. Serialized documents keep the declaration, and the document is
 * first marked standalone. A TransformerException is wrapped in XmlException.
 */
package com.welnovia.areapec.connect.misc;

import com.welnovia.areapec.connect.exception.XmlException;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class XmlUtils {

	/**
	 * Charset used by both transform methods whenever the caller passes a null encoding.
	 */
	public static final String DEFAULT_CHARSET = "ISO-8859-1";

	private XmlUtils() { }

	public static String nodeToString(Node node) throws XmlException {		
	    return nodeToString(node, null);
	}

	public static String nodeToString(Node node, String encoding) throws XmlException {
		StringWriter buf = new StringWriter();
		// The result is written as characters to a StringWriter, so the encoding property only
		// sets the charset named in the output and does not produce bytes.
		transformNode(node, new StreamResult(buf), encoding);
	    return buf.toString();
	}
	
	private static void transformNode(Node node, StreamResult res, String encoding) throws XmlException {
		try {
			// A new factory and Transformer is built on every call, so no Transformer is shared
			// between callers.
			Transformer xform = TransformerFactory.newInstance().newTransformer();
			xform.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			xform.setOutputProperty(OutputKeys.INDENT, "no");
			xform.setOutputProperty(OutputKeys.ENCODING, encoding == null ? DEFAULT_CHARSET : encoding);
			xform.transform(new DOMSource(node), res);
		} catch (TransformerException e) {
			throw new XmlException("Probleme de transformation d'un noeud XML", e);
		}
	}
	
	public static String documentToString(Document doc) throws XmlException {		
	    return documentToString(doc, null);
	}
	
	public static String documentToString(Document doc, String encoding) throws XmlException {		
		StringWriter buf = new StringWriter();
		transformDocument(doc, new StreamResult(buf), encoding);
	    return buf.toString();
	}
	
	private static void transformDocument(Document doc, StreamResult res, String encoding) throws XmlException {
		try {
			// This changes the caller's Document itself, and the flag remains set after the method
			// returns.
			doc.setXmlStandalone(true);
			Transformer xform = TransformerFactory.newInstance().newTransformer();
	        
			xform.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
	        xform.setOutputProperty(OutputKeys.INDENT, "no");
	        xform.setOutputProperty(OutputKeys.ENCODING, encoding == null ? DEFAULT_CHARSET : encoding);
	        xform.transform(new DOMSource(doc), res);
		} catch (TransformerException e) {
			throw new XmlException("Probleme de transformation d'un document XML", e);
		}
	}

}
