/*
 * Completes an element reference when its closing tag is read. The reference text collected in
 * content becomes an AUTOSAR proxy URI, which is set on the prepared typeValue object; that object
 * is then stored in typeFeature of parentObject, either appended to a many-valued collection or
 * set directly. The destination type is recorded when the target list or object supports it.
 * Problems are reported through error() with location, line and column rather than thrown. Whether
 * the parent handler is restored depends on the branch taken, so in some cases this handler keeps
 * receiving events.
 */
package org.melvevan.aal.serialization.internal;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.melvevan.aal.common.resource.AutosarURIFactory;
import org.melvevan.aal.common.util.IReferringClass;
import org.melvevan.aal.common.util.IReferringEList;
import org.melvevan.aal.serialization.ISerializationPerformanceStats;
import org.melvevan.aal.serialization.SerializationPerformanceStatsFactory;
import org.melvevan.aal.serialization.internal.messages.Messages;
import org.melvevan.aal.serialization.internal.util.AutosarPersistenceRulesUtil;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.InternalEList;
import org.eclipse.emf.ecore.xmi.XMIException;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xml.type.AnyType;
import org.eclipse.osgi.util.NLS;
import org.eclipse.sphinx.emf.resource.XMLIntegrityException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

@SuppressWarnings("nls")
public class ElementReferenceSAXXMLHandler extends TypeReferenceSAXXMLHandler {

	/**
	 * One stats object per handler; the shown code uses it only to trace element names on start
	 * and end.
	 */
	private ISerializationPerformanceStats serializationPerformanceStats = SerializationPerformanceStatsFactory.create();

	/**
	 * Creates a handler for an element reference.
	 * 
	 * @param xmiResource
	 * @param helper
	 * @param options
	 * @param featureType
	 * @param attrs
	 */
	public ElementReferenceSAXXMLHandler(XMLResource xmiResource, XMLHelper helper, Map<Object, Object> options, EStructuralFeature featureType, Attributes attrs) {
		super(xmiResource, helper, options, featureType, attrs);
	}

	/**
	 * @return the serializationPerformanceStats
	 */
	private ISerializationPerformanceStats getSerializationPerformanceStats() {
		return serializationPerformanceStats;
	}
	
	/** {@inheritDoc} */
	@Override
	public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException {
		getSerializationPerformanceStats().printlnToStandardOutput("ElementReferenceSAXXMLHandler#startElement : " + name);
		super.startElement(uri, localName, name, attrs);
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	public void endElement(String uri, String localName, String name) {
		getSerializationPerformanceStats().printlnToStandardOutput("ElementReferenceSAXXMLHandler#endElement : " + name);
		// Stays false when typeName or typeFeature is null, and when the reference is empty but an
		// instance reference handler is set for a type without the instanceRef stereotype; this
		// handler then stays installed.
		boolean returnToParentHandler = false;
		String refString = getReferenceFromContent(content);
		if (refString.length() > 0) {
			// typeName goes into the URI so that the proxy carries its destination type.
			URI proxyURI = AutosarURIFactory.createAutosarURI(refString, typeName);
			if (typeValue != null) {
				if (typeName != null && typeFeature != null) {
					((InternalEObject) typeValue).eSetProxyURI(proxyURI);
					// Clearing typeName makes a later endElement on this handler skip this block,
					// because of the typeName check above.
					typeName = null;
					try {
						// Set before storing, so the parent handler is restored even if storing
						// fails and the catch below reports the error.
						returnToParentHandler = true;
						if (typeFeature.isMany()) {
							Object value = parentObject.eGet(typeFeature);
							if (value instanceof Collection<?>) {
								Collection targets = (Collection) value;
								if (targets instanceof EObjectResolvingEList) {
									// A proxy is skipped when the parent handler reports that URI
									// string already in the list; addUnique then bypasses the
									// list's own uniqueness check.
									if (!parentContentHandler.contains((EObjectResolvingEList<EObject>) targets, proxyURI.toString())) {
										((InternalEList<EObject>) targets).addUnique(typeValue);
										// Index size - 1 is the element just added, so its
										// destination type is recorded against it.
										if (targets instanceof IReferringEList) {
											((IReferringEList<EObject>) targets).setReferringDest(targets.size() - 1, typeOfDestination);
										}

									}
								} else {
									// Other collections use add, which may throw
									// ArrayStoreException when typeValue does not fit the element
									// type.
									try {
										targets.add(typeValue);
										if (targets instanceof IReferringEList) {
											((IReferringEList<EObject>) targets).setReferringDest(targets.size() - 1, typeOfDestination);
										}
									} catch (ArrayStoreException e) {
										// For composite property representation, the reference is
										// stored inside the last wrapper object of the feature
										// instead of in the list.
										if (AutosarPersistenceRulesUtil.isCompositePropertyRepresentation0012(typeFeature)) {
											List<EStructuralFeature> skippedElementFeatures = parentContentHandler.createFeatureFromSkippedElement(name, parentObject);
											// Used only when exactly two features come back; the
											// second is the reference feature set on the wrapper.
											if (skippedElementFeatures != null && skippedElementFeatures.size() == 2) {
												EStructuralFeature typeReferenceFeature = skippedElementFeatures.get(1);
												EObject wrapper;
												if (typeFeature.isMany()) {
													List<EObject> wrappers = (List<EObject>) parentObject.eGet(typeFeature);
													// Takes the last wrapper in the list, which is the
													// one created for the current element.
													wrapper = wrappers.get(wrappers.size() - 1);
												} else {
													wrapper = (EObject) parentObject.eGet(typeFeature);
												}
												wrapper.eSet(typeReferenceFeature, typeValue);
											}
										} else {
											// Reported by the catch below.
											throw e;
										}
									}
								}
							}
						} else {
							// Single-valued feature; IReferringClass parents record the
							// destination type by feature ID.
							parentObject.eSet(typeFeature, typeValue);
							if (parentObject instanceof IReferringClass) {
								((IReferringClass) parentObject).eSetReferringDest(typeFeature.getFeatureID(), typeOfDestination);
							}
						}
					} catch (Exception ex) {
						// An AnyType parent means the element was unknown to the metamodel, so a
						// specific integrity message replaces the generic XMI error.
						if (parentObject instanceof AnyType) {
							error(new XMLIntegrityException(NLS.bind(Messages.error_UnableToRecordUnknownElementReference, typeFeature.getName()), getLocation(), getLineNumber(),
									getColumnNumber()));
						} else {
							error(new XMIException(ex, getLocation(), getLineNumber(), getColumnNumber()));
						}
					}
				}
			} else {
				// No prepared target object: nothing is stored and control returns to the parent.
				error(new XMLIntegrityException(NLS.bind(Messages.error_ElementRefElementNotLoaded, name, proxyURI), getLocation(), getLineNumber(), getColumnNumber()));
				returnToParentHandler = true;
			}
		} else {
			// An empty reference is an error only when the type is itself an instance reference or
			// no instance reference handler exists; otherwise the reference is expected to come
			// from nested instance reference content.
			if (isInstanceReferenceElement() || (!containsInstanceReferenceElement())) {
				error(new XMLIntegrityException(NLS.bind(Messages.error_ElementRefElementNotLoaded, name, refString), getLocation(), getLineNumber(), getColumnNumber()));
				returnToParentHandler = true;
			}
		}
		if (returnToParentHandler) {
			restoreParentHandler();
		}
	}

	/**
	 * @return <code>true</code> if an instance reference handler is set
	 */
	private boolean containsInstanceReferenceElement() {
		// True exactly when the inherited instanceReferenceHandler field is non-null.
		if (instanceReferenceHandler != null) {
			return true;
		}
		return false;
	}

	/**
	 * @return <code>true</code> if the type of the type feature carries the instanceRef stereotype
	 */
	private boolean isInstanceReferenceElement() {
		if (typeFeature != null) {
			// Reads the Stereotype detail of the feature's type. The comparison ignores case, and
			// a missing annotation yields null, which gives false.
			String stereotype = EcoreUtil.getAnnotation(typeFeature.getEType(), IAutosarMetaData.AUTOSAR_STEREOTYPE_SOURCE, IAutosarMetaData.AUTOSAR_STEREOTYPE);
			return IAutosarMetaData.AUTOSAR_INSTANCE_REFERENCE_STEREOTYPE.equalsIgnoreCase(stereotype);
		}
		return false;

	}

}
