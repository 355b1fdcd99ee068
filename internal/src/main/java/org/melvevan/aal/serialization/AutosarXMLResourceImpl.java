package org.melvevan.aal.serialization;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.util.ExtendedMetaData;
import org.eclipse.emf.ecore.xmi.XMLLoad;
import org.eclipse.emf.ecore.xmi.impl.XMLLoadImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;
import org.melvevan.aal.serialization.internal.AutosarSAXXMLHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML resource for AUTOSAR files. It loads with extended metadata by default and with a namespace-aware parser
 * whose reference elements go to the handlers of <tt>AutosarSAXXMLHandler</tt>.
 */
public class AutosarXMLResourceImpl extends XMLResourceImpl {

	/**
	 * Creates the resource for the given URI.
	 */
	public AutosarXMLResourceImpl(URI uri) {
		super(uri);
		// Extended metadata maps element names to features, which the AUTOSAR handler looks up
		// through extendedMetaData.
		getDefaultLoadOptions().put(OPTION_EXTENDED_META_DATA, ExtendedMetaData.INSTANCE);
	}

	/** {@inheritDoc} */
	@Override
	protected XMLLoad createXMLLoad() {
		return new XMLLoadImpl(createXMLHelper()) {

			private XMLReader reader;

			@Override
			protected SAXParser makeParser() throws ParserConfigurationException, SAXException {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// Namespace awareness gives startElement the namespace URI used for the feature
				// lookup.
				factory.setNamespaceAware(true);
				SAXParser parser = factory.newSAXParser();
				// The reader is kept for the handler so that child handlers can take over as its
				// content handler; it is null if makeDefaultHandler runs before makeParser.
				reader = parser.getXMLReader();
				return parser;
			}

			@Override
			protected DefaultHandler makeDefaultHandler() {
				return new AutosarSAXXMLHandler(resource, helper, options, reader);
			}
		};
	}
}
