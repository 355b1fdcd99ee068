package org.melvevan.aal.serialization.internal.messages;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the serialization handlers, read from <tt>messages.properties</tt>.
 */
public class Messages extends NLS {

	/**
	 * Package path plus the base name of messages.properties.
	 */
	private static final String BUNDLE_NAME = "org.melvevan.aal.serialization.internal.messages.messages"; //$NON-NLS-1$

	/** {0} element name, {1} reference */
	public static String error_ElementRefElementNotLoaded;

	/** {0} element name */
	public static String error_TypeRefElementNotLoaded;

	/** {0} feature name */
	public static String error_UnableToRecordUnknownElementReference;

	static {
		// Each public static String field is filled from the properties key of the same name when
		// the class loads.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
