package org.melvevan.aal.serialization.internal;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler for a reference element whose DEST attribute names the type of the referenced object: its start tag
 * creates that object for the subclass to store.
 */
public class TypeReferenceSAXXMLHandler extends ReferenceSAXXMLHandler {

	/**
	 * The feature that holds the reference.
	 */
	protected EStructuralFeature typeFeature;

	/**
	 * The name of the EClass that DEST names.
	 */
	protected String typeName;

	/**
	 * The referenced object; null when DEST names no concrete class.
	 */
	protected EObject typeValue;

	/**
	 * The DEST attribute as read.
	 */
	protected String typeOfDestination;

	/**
	 * The instance reference handler that this reference belongs to, if any.
	 */
	protected InstanceReferenceSAXXMLHandler instanceReferenceHandler;

	/**
	 * Creates a handler for a reference of the given feature.
	 */
	public TypeReferenceSAXXMLHandler(XMLResource xmiResource, XMLHelper helper, Map<Object, Object> options, EStructuralFeature featureType, Attributes attrs) {
		super(xmiResource, helper, options, attrs);
		typeFeature = featureType;
	}

	/** {@inheritDoc} */
	@Override
	public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException {
		// Null when the start tag has no DEST; no type is then looked up and no object is created.
		typeOfDestination = attrs.getValue(IAutosarMetaData.DEST_ATTRIBUTE_NAME);
		EClassifier eType = typeOfDestination == null ? null : helper.getType(parentContentHandler.getEFactory(), typeOfDestination);
		// With an abstract or unknown class, typeValue and typeName are not set, and a subclass
		// has to check for null.
		if (eType instanceof EClass && !((EClass) eType).isAbstract()) {
			typeValue = EcoreUtil.create((EClass) eType);
			typeName = eType.getName();
		}
		// The text buffer is cleared so that only this element's text becomes the reference.
		content.reset();
	}
}
