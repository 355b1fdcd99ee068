/*
 * Reads the children of an indexed reference whose DEST attribute names the target type. init
 * appends parentObject to the enclosing feature and installs this handler on the parser, so init
 * must run before any of these events arrive. For each child, startElement looks up the matching
 * feature of parentObject's class and keeps DEST attributes. endElement then either creates a
 * proxy of the DEST type with the text as AUTOSAR URI and stores it, or converts the text to a
 * data value. Control goes back to the parent handler when the closing tag's name is a suffix of
 * the enclosing element name.
 */
package org.melvevan.aal.serialization.internal;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.melvevan.aal.common.resource.AutosarURIFactory;
import org.melvevan.aal.serialization.internal.messages.Messages;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.ExtendedMetaData;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.osgi.util.NLS;
import org.eclipse.sphinx.emf.resource.XMLIntegrityException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Handle the case when an *_REF object is serialized so that the DEST attribute denotes the name of the type instead of
 * directly the tag <PROXY> <PROXY DEST="TYPE">0.0.1</PROXY> </PROXY>
 */

@SuppressWarnings("nls")
public class IndexedReferenceSAXXMLHandler extends ReferenceSAXXMLHandler {
	/**
	 * Feature of the current child element; null when the child name is unmapped or after a
	 * reference has been stored.
	 */
	protected EStructuralFeature eStructuralFeature = null;
	/**
	 * DEST value of the last reference read; stays "" until one is seen.
	 */
	protected String typeOfDestination = "";

	public IndexedReferenceSAXXMLHandler(XMLResource xmiResource, XMLHelper helper, Map<?, ?> options, Attributes attrs) {
		super(xmiResource, helper, options, attrs);
	}

	/**
	 * Adds the parent object to the enclosing feature and makes this handler the content handler of the parser.
	 * 
	 * @param xmlReader
	 * @param parentHandler
	 * @param annotation
	 * @param anExtendedMetaData
	 * @param qName
	 * @param parentObject
	 * @param enclosingElementName
	 * @param enclosingClass
	 * @param enclosingEStructuralFeature
	 */
	public void init(XMLReader xmlReader, InstanceReferenceSAXXMLHandler parentHandler, EAnnotation annotation, ExtendedMetaData anExtendedMetaData, String qName, EObject parentObject,
			String enclosingElementName, EObject enclosingClass, EStructuralFeature enclosingEStructuralFeature) {

		// State is set before the handler is installed, so the first event already finds parser,
		// parent and metadata.
		parser = xmlReader;
		parentContentHandler = parentHandler;
		this.parentObject = parentObject;
		extendedMetaData = anExtendedMetaData;
		this.enclosingElementName = enclosingElementName;

		// Many-valued enclosing features get parentObject appended; single-valued ones are
		// overwritten.
		if (enclosingEStructuralFeature.isMany()) {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Collection<Object> values = (Collection) enclosingClass.eGet(enclosingEStructuralFeature);
			values.add(parentObject);
		} else {
			enclosingClass.eSet(enclosingEStructuralFeature, parentObject);
		}

		// From here on SAX events come to this handler until restoreParentHandler is called.
		parser.setContentHandler(this);
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException {
		// Null when the child name is not mapped for parentObject's class; endElement then only
		// checks for the enclosing end tag.
		eStructuralFeature = extendedMetaData.getElement(parentObject.eClass(), uri, name);
		// A reference element's own DEST comes before the enclosing element's.
		if (attrs.getValue(IAutosarMetaData.DEST_ATTRIBUTE_NAME) != null) {
			// Without DEST, attribs keeps its earlier value, so a DEST read earlier is still used.
			attribs = new AttributesImpl(attrs);
		}
		// Cleared so that content holds only this child's text.
		content.reset();
	}

	@Override
	public void endElement(String uri, String localName, String name) {

		if (eStructuralFeature != null) {

			if (!(eStructuralFeature.getEType() instanceof EDataType)) {
				EFactory factory = parentContentHandler.getEFactory();
				EObject referred = null;
				String typeName = null;
				int i = 0;
				// Only the first DEST attribute counts; the loop breaks after handling it.
				while (i < attribs.getLength()) {
					String attName = attribs.getQName(i);

					if (!IAutosarMetaData.DEST_ATTRIBUTE_NAME.equals(attName)) {
						i++;
						continue;
					}

					String value = attribs.getValue(i);
					typeOfDestination = value;
					// An unknown or abstract type is reported as ClassNotFoundException and leaves
					// referred null.
					EClassifier eType = helper.getType(factory, value);
					if (eType instanceof EClass && !((EClass) eType).isAbstract()) {
						referred = factory.create((EClass) eType);
						typeName = eType.getName();
					} else {
						this.error(new org.eclipse.emf.ecore.xmi.ClassNotFoundException(value, factory, getLocation(), getLineNumber(), getColumnNumber()));
					}
					break;
				}

				// Three cases: text without a created object, text with an object, which becomes a
				// stored proxy, and empty text.
				String refString = getReferenceFromContent(content);
				if (refString.length() > 0 && referred == null) {
					// DEST is missing or names no concrete class.
					this.error(new XMLIntegrityException(NLS.bind(Messages.error_ElementRefElementNotLoaded, name, refString), getLocation(), getLineNumber(), getColumnNumber()));
				} else if (refString.length() > 0) {

					URI proxyURI = AutosarURIFactory.createAutosarURI(refString, typeName);
					((InternalEObject) referred).eSetProxyURI(proxyURI);
					if (eStructuralFeature.isMany()) {
						// A many-valued feature whose value is not a List gets nothing stored.
						if (parentObject.eGet(eStructuralFeature) instanceof List) {
							@SuppressWarnings({ "rawtypes", "unchecked" })
							Collection<Object> values = (Collection) parentObject.eGet(eStructuralFeature);
							values.add(referred);
						}
					} else {
						parentObject.eSet(eStructuralFeature, referred);
					}

				} else {
					this.error(new XMLIntegrityException(NLS.bind(Messages.error_TypeRefElementNotLoaded, name), getLocation(), getLineNumber(), getColumnNumber()));
				}
				// Reset so that the enclosing end tag does not process this reference a second
				// time.
				eStructuralFeature = null;
			} else {
				// Data type feature: the trimmed text is converted by the feature's package
				// factory, e.g. " 3 " is parsed from "3".
				EFactory factory = eStructuralFeature.getEType().getEPackage().getEFactoryInstance();
				Object value = factory.createFromString((EDataType) eStructuralFeature.getEType(), content.toString().trim());
				parentObject.eSet(eStructuralFeature, value);
			}
		}

		// Restores the parent when the closing tag's name is a suffix of enclosingElementName,
		// e.g. the enclosing element's own end tag.
		if (enclosingElementName.endsWith(name)) {
			restoreParentHandler();
		}
	}

}
