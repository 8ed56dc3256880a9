/*
 * Checks that XmlUtils writes a node without an XML declaration, and a document after one that
 * names ISO-8859-1 by default or the encoding given.
 */
package com.welnovia.areapec.connect.misc;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XmlUtilsTest {

	private static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	@Test
	public void nodeToStringHasNoDeclaration() throws Exception {
		Document doc = parse("<a><b>été</b></a>");
		assertEquals("<b>été</b>", XmlUtils.nodeToString(doc.getDocumentElement().getFirstChild()));
	}

	@Test
	public void documentToStringNamesTheEncoding() throws Exception {
		Document doc = parse("<a>été</a>");
		assertEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a>été</a>", XmlUtils.documentToString(doc));
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><a>été</a>", XmlUtils.documentToString(doc, "UTF-8"));
	}

}
