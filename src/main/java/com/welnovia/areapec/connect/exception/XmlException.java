/*
 * Checked exception raised when an XML node or document cannot be serialized.
 */
package com.welnovia.areapec.connect.exception;

public class XmlException extends Exception {

	private static final long serialVersionUID = 1L;

	public XmlException(String message, Throwable cause) {
		super(message, cause);
	}

}
