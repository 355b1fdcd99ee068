package org.melvevan.aal.serialization.internal;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler for one instance reference element (<tt>*-IREF</tt>): it creates the instance-ref object in the
 * parent's feature and hands each child reference to a handler of its own.
 */
public class InstanceReferenceSAXXMLHandler extends ReferenceSAXXMLHandler {

	/**
	 * The feature of the parent object that holds the instance reference.
	 */
	protected EReference instanceReferenceFeature;

	/**
	 * Reads the metadata of the instance reference.
	 */
	protected InstanceReferenceHelper instanceReferenceHelper;

	/**
	 * The instance-ref object being filled.
	 */
	protected EObject instanceReference;

	/**
	 * The number of elements open in this handler, its own included.
	 */
	protected int level = 0;

	/**
	 * Creates a handler for an instance reference of the given feature.
	 */
	public InstanceReferenceSAXXMLHandler(XMLResource xmlResource, XMLHelper helper, Map<?, ?> options, EReference feature, Attributes attrs) {
		super(xmlResource, helper, options, attrs);
		instanceReferenceFeature = feature;
	}

	/** {@inheritDoc} */
	@Override
	public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException {
		// The first start tag is the IREF element itself; the post-increment leaves level at 1
		// while its children are read.
		if (level++ == 0) {
			instanceReferenceHelper = new InstanceReferenceHelper(instanceReferenceFeature, parentObject.eClass());
			EClass eClass = instanceReferenceFeature.getEReferenceType();
			if (instanceReferenceHelper.isSavedAsInstRefToAbstractClass()) {
				// The concrete class is then read from the DEST of the IREF start tag, since the
				// declared type may be abstract.
				eClass = (EClass) helper.getType(getEFactory(), attrs.getValue(IAutosarMetaData.DEST_ATTRIBUTE_NAME));
			}
			instanceReference = EcoreUtil.create(eClass);
			// The object is attached before its children are read, so child handlers fill an
			// object that is already in the parent's feature.
			addValue(parentObject, instanceReferenceFeature, instanceReference);
			return;
		}
		// A child whose name matches no reference is skipped, but it still counts in level until
		// its end tag.
		for (EReference reference : instanceReferenceHelper.getOrderedReferences()) {
			if (name.equals(InstanceReferenceHelper.getReferenceName(reference))) {
				if (IAutosarMetaData.AUTOSAR_INDEXED_REFERENCE.equals(EcoreUtil.getAnnotation(reference.getEType(), IAutosarMetaData.AUTOSAR_STEREOTYPE_SOURCE, IAutosarMetaData.AUTOSAR_STEREOTYPE))) {
					IndexedReferenceSAXXMLHandler handler = new IndexedReferenceSAXXMLHandler(xmlResource, helper, options, attrs);
					// The element name is also the enclosing name, so the child handler gives the
					// parser back at this element's own end tag.
					handler.init(parser, this, reference.getEType().getEAnnotation(IAutosarMetaData.AUTOSAR_STEREOTYPE_SOURCE), extendedMetaData, name,
							EcoreUtil.create(reference.getEReferenceType()), name, instanceReference, reference);
				} else {
					ElementReferenceSAXXMLHandler handler = new ElementReferenceSAXXMLHandler(xmlResource, helper, options, reference, attrs);
					handler.instanceReferenceHandler = this;
					handler.start(parser, this, instanceReference, uri, localName, name, attrs);
				}
				// The child's end tag goes to the child handler, which calls decrementLevel when
				// it gives the parser back.
				return;
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void endElement(String uri, String localName, String name) {
		decrementLevel();
		// Level 0 means the IREF element's own end tag has been read.
		if (level == 0 && name.equals(instanceReferenceHelper.getInstanceReferenceName())) {
			restoreParentHandler();
		}
	}

	/**
	 * Closes one element: one of its own, or one that a child handler took and gave back.
	 */
	@Override
	public void decrementLevel() {
		level--;
	}
}
