package org.eclipse.sphinx.emf.resource;

import org.eclipse.emf.ecore.xmi.XMIException;

/**
 * Stand-in for Sphinx's exception of this name, which no registry serves: a fault in the integrity of
 * the XML being loaded, reported with its location.
 */
public class XMLIntegrityException extends XMIException {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception for the given message and place in the document.
	 */
	public XMLIntegrityException(String message, String location, int line, int column) {
		super(message, location, line, column);
	}
}
