package org.melvevan.aal.serialization.internal;

import java.io.CharArrayWriter;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.SAXXMLHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Base of the handlers that a parent handler hands the parser to for one reference element. It collects the
 * element's text and gives the parser back when done; location, factory and list hooks are the parent's.
 */
public abstract class ReferenceSAXXMLHandler extends SAXXMLHandler implements IDelegatingXMLDefaultHandler {

	/**
	 * The parser whose content handler this handler is while it works.
	 */
	protected XMLReader parser;

	/**
	 * The handler that gets the parser back.
	 */
	protected IDelegatingXMLDefaultHandler parentContentHandler;

	/**
	 * The object that holds the reference.
	 */
	protected EObject parentObject;

	/**
	 * The name of the element whose end tag gives the parser back, where a handler uses one.
	 */
	protected String enclosingElementName;

	/**
	 * The text of the current element.
	 */
	protected CharArrayWriter content = new CharArrayWriter();

	/**
	 * The load options, handed on to child handlers.
	 */
	protected Map<Object, Object> options;

	/**
	 * Creates a handler for the element with the given attributes, which are copied: SAX reuses them.
	 */
	@SuppressWarnings("unchecked")
	public ReferenceSAXXMLHandler(XMLResource xmlResource, XMLHelper helper, Map<?, ?> options, Attributes attrs) {
		super(xmlResource, helper, options);
		// The options map is not copied, so child handlers get the same map.
		this.options = (Map<Object, Object>) options;
		// The copy is needed because a SAX parser may reuse the Attributes object after
		// startElement returns.
		attribs = new AttributesImpl(attrs);
	}

	/**
	 * Makes this handler the parser's content handler for a reference of parentObject and passes it the start tag.
	 */
	protected void start(XMLReader xmlReader, IDelegatingXMLDefaultHandler parentHandler, EObject parentObject, String uri, String localName, String name, Attributes attrs)
			throws SAXException {
		parser = xmlReader;
		parentContentHandler = parentHandler;
		this.parentObject = parentObject;
		// The parser is switched first so that the following events come here; the start tag was
		// already read, so it is passed on directly.
		parser.setContentHandler(this);
		startElement(uri, localName, name, attrs);
	}

	/**
	 * Stores the value in the feature of owner: appended to a many-valued one, set on a single one.
	 */
	@SuppressWarnings("unchecked")
	static void addValue(EObject owner, EStructuralFeature feature, Object value) {
		// A many-valued feature is appended to, so calling this twice adds two entries.
		if (feature.isMany()) {
			((Collection<Object>) owner.eGet(feature)).add(value);
		} else {
			owner.eSet(feature, value);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one text into several calls, so the chunks are appended until the buffer
		// is reset at a start tag.
		content.write(ch, start, length);
	}

	/**
	 * @return the trimmed text of the element
	 */
	protected String getReferenceFromContent(CharArrayWriter content) {
		return content.toString().trim();
	}

	/**
	 * Gives the parser back to the parent handler and tells it that the element it handed on is closed.
	 */
	protected void restoreParentHandler() {
		parser.setContentHandler(parentContentHandler);
		// The parent never sees the end tag of the element it handed on, so its count is lowered
		// here.
		parentContentHandler.decrementLevel();
	}

	/** {@inheritDoc} */
	public EFactory getEFactory() {
		// Factory, location and list hooks come from the parent handler, and errors are reported
		// at the parent's position.
		return parentContentHandler.getEFactory();
	}

	/** {@inheritDoc} */
	@Override
	public String getLocation() {
		return parentContentHandler.getLocation();
	}

	/** {@inheritDoc} */
	@Override
	public int getLineNumber() {
		return parentContentHandler.getLineNumber();
	}

	/** {@inheritDoc} */
	@Override
	public int getColumnNumber() {
		return parentContentHandler.getColumnNumber();
	}

	/**
	 * This handler counts no open elements.
	 */
	public void decrementLevel() {
	}

	/** {@inheritDoc} */
	public boolean contains(EObjectResolvingEList<?> value, String id) {
		return parentContentHandler.contains(value, id);
	}

	/** {@inheritDoc} */
	public List<EStructuralFeature> createFeatureFromSkippedElement(String elementName, EObject parentObject) {
		return parentContentHandler.createFeatureFromSkippedElement(elementName, parentObject);
	}
}
