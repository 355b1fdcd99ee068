package org.melvevan.aal.serialization.internal;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.InternalEList;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.SAXXMLHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The handler that loads an AUTOSAR XML file: EMF's, except that reference elements with a DEST attribute and
 * instance references are handed to handlers of their own.
 */
public class AutosarSAXXMLHandler extends SAXXMLHandler implements IDelegatingXMLDefaultHandler {

	/**
	 * The parser that reads the file; child handlers become its content handler.
	 */
	protected XMLReader parser;

	/**
	 * The load options, handed on to child handlers.
	 */
	protected Map<?, ?> options;

	/**
	 * Creates the handler for the given parser.
	 */
	public AutosarSAXXMLHandler(XMLResource xmlResource, XMLHelper helper, Map<?, ?> options, XMLReader parser) {
		super(xmlResource, helper, options);
		this.options = options;
		this.parser = parser;
	}

	/**
	 * Hands a reference element of the current object to a reference handler; any other element is EMF's.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException {
		EObject peekObject = objects.peekEObject();
		// Before the root object exists nothing is on the stack, and EMF handles the element.
		if (peekObject != null) {
			// The feature is looked up by namespace URI and qualified name on the class of the
			// current object.
			EStructuralFeature feature = extendedMetaData.getElement(peekObject.eClass(), uri, name);
			if (feature instanceof EReference) {
				ReferenceSAXXMLHandler handler = null;
				String stereotype = EcoreUtil.getAnnotation(feature.getEType(), IAutosarMetaData.AUTOSAR_STEREOTYPE_SOURCE, IAutosarMetaData.AUTOSAR_STEREOTYPE);
				// The instance reference stereotype is checked first, so such a reference goes to
				// its own handler even when it has a DEST attribute.
				if (IAutosarMetaData.AUTOSAR_INSTANCE_REFERENCE_STEREOTYPE.equalsIgnoreCase(stereotype)) {
					handler = new InstanceReferenceSAXXMLHandler(xmlResource, helper, options, (EReference) feature, attrs);
				} else if (attrs.getValue(IAutosarMetaData.DEST_ATTRIBUTE_NAME) != null) {
					handler = new ElementReferenceSAXXMLHandler(xmlResource, helper, (Map<Object, Object>) options, feature, attrs);
				}
				if (handler != null) {
					// The child handler takes over the parser, so EMF must not also see this
					// element.
					handler.start(parser, this, peekObject, uri, localName, name, attrs);
					return;
				}
			}
		}
		super.startElement(uri, localName, name, attrs);
	}

	/**
	 * @return the factory of the current object's package
	 */
	public EFactory getEFactory() {
		// Needs an object on the stack.
		return objects.peekEObject().eClass().getEPackage().getEFactoryInstance();
	}

	/** {@inheritDoc} */
	public boolean contains(EObjectResolvingEList<?> value, String id) {
		// The basic iterator does not resolve proxies; elements that are no proxies have no proxy
		// URI and never match.
		for (Iterator<?> iterator = ((InternalEList<?>) value).basicIterator(); iterator.hasNext();) {
			URI proxyURI = ((InternalEObject) iterator.next()).eProxyURI();
			if (proxyURI != null && proxyURI.toString().equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates the wrapper object of the parent's feature of that element name and appends it.
	 * 
	 * @return that feature and the wrapper's feature of the same element name, or null when there is none
	 */
	public List<EStructuralFeature> createFeatureFromSkippedElement(String elementName, EObject parentObject) {
		EStructuralFeature feature = getElement(parentObject.eClass(), elementName);
		if (!(feature instanceof EReference)) {
			return null;
		}
		// The wrapper is an instance of the reference type, which must be a concrete class.
		EObject wrapper = EcoreUtil.create(((EReference) feature).getEReferenceType());
		ReferenceSAXXMLHandler.addValue(parentObject, feature, wrapper);
		// The second feature is null when the wrapper's class has no feature of that element name.
		return Arrays.asList(feature, getElement(wrapper.eClass(), elementName));
	}

	/**
	 * @return the feature of the class for the element of that name in the namespace of the class's package
	 */
	private EStructuralFeature getElement(EClass eClass, String elementName) {
		// The namespace is that of the class's package, not that of the element being read.
		return extendedMetaData.getElement(eClass, extendedMetaData.getNamespace(eClass.getEPackage()), elementName);
	}

	/**
	 * A child handler took both tags of its element, so EMF's element stack needs nothing.
	 */
	public void decrementLevel() {
	}

	/** {@inheritDoc} */
	@Override
	public String getLocation() {
		// Overridden only to make it public, so that other handlers can read the position.
		return super.getLocation();
	}

	/** {@inheritDoc} */
	@Override
	public int getLineNumber() {
		return super.getLineNumber();
	}

	/** {@inheritDoc} */
	@Override
	public int getColumnNumber() {
		return super.getColumnNumber();
	}
}
