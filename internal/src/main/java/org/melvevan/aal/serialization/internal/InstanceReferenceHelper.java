package org.melvevan.aal.serialization.internal;

import java.util.List;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;

/**
 * Helper class for instance references that extract its information from an InstanceReference EReference. All relevant
 * AUTOSAR specific information is retrieved from the ECore model.
 * 
 */
@SuppressWarnings("nls")
public class InstanceReferenceHelper {

	/**
	 * This is the string "true", compared without regard to case against annotation details.
	 */
	private final static String TRUE = Boolean.toString(true);
	
	/**
	 * Annotation source name. Source name of BackwardCompatibility annotation.
	 */
	private final static String BACKWARD_COMP_ANNO_SOURCE = "BackwardCompatibility";

	/**
	 * Key of the abstractInstRef detail in the BackwardCompatibility annotation.
	 */
	private static final String ABSTRACT_INST_REF_KEY = "abstractInstRef";

	/**
	 * The {@link EReference} that is annotated with the instanceRef stereotype.
	 */
	protected EReference instanceReferenceFeature = null;

	/**
	 * The {@link EClass} that contains the feature one wants use the reference helper for.
	 */
	private EClass instanceReferenceClass;

	/**
	 * Map that keeps the annotation details in a cache.
	 */
	protected EMap<String, String> featureAnnotationDetails = null;

	public InstanceReferenceHelper(EReference instanceReferenceFeature, EClass instanceReferenceClass) {
		this.instanceReferenceFeature = instanceReferenceFeature;
		this.instanceReferenceClass = instanceReferenceClass;
	}

	/**
	 * @return Returns the name of the instance reference via the xml-name tagge value.
	 */
	public String getInstanceReferenceName() {
		return getAnnotationDetails().get(IAutosarMetaData.XML_NAME);
	}

	/**
	 * @return Returns if the instance reference at hand refers to an abstract class or has the abstractInstRef
	 *         annotation enabled.
	 */
	public boolean isSavedAsInstRefToAbstractClass() {
		// True when the referenced type is abstract or when the BackwardCompatibility annotation
		// has abstractInstRef set to "true".
		if (isReferingAbstractClass() || hasEnabledAbstractInstRefAnnotation()) {
			return true;
		} else {
			return false;
		}
	}

	private boolean hasEnabledAbstractInstRefAnnotation() {
		EAnnotation compAnno = instanceReferenceFeature.getEAnnotation(BACKWARD_COMP_ANNO_SOURCE);
		if (compAnno == null) {
			return false;
		}
		String abstractInstRef = compAnno.getDetails().get(ABSTRACT_INST_REF_KEY);
		// A missing detail gives null, and equalsIgnoreCase returns false for null.
		return TRUE.equalsIgnoreCase(abstractInstRef);
	}

	/**
	 * @return Returns <code>true</code> if the instance reference at hand is sourced to an abstract class.
	 */
	public boolean isReferingAbstractClass() {
		return instanceReferenceFeature.getEReferenceType().isAbstract();
	}

	/**
	 * @return Returns the name of instanceReferenceClass via the xml-name tagged value.
	 */
	public String getReferedClassXMLName() {
		// This assumes the class carries a TaggedValues annotation; if it does not, getEAnnotation
		// returns null and the call fails.
		EMap<String, String> details = instanceReferenceClass.getEAnnotation(IAutosarMetaData.AUTOSAR_TAGGED_VALUES_SOURCE).getDetails();
		return details.get(IAutosarMetaData.XML_NAME);
	}

	/**
	 * @return Returns the annotation details of the given instance reference. The result is cached.
	 */
	public EMap<String, String> getAnnotationDetails() {
		// The details map is cached on first use, so later changes to the annotation are not
		// reflected in this helper.
		if (featureAnnotationDetails == null) {
			featureAnnotationDetails = instanceReferenceFeature.getEAnnotation(IAutosarMetaData.AUTOSAR_TAGGED_VALUES_SOURCE).getDetails();
		}
		return featureAnnotationDetails;
	}

	/**
	 * @return All EReferences in the order they appear in the original order.
	 */
	public List<EReference> getOrderedReferences() {
		// The order is that of getEAllReferences, with inherited references before the ones
		// declared locally.
		return ((EClass) instanceReferenceFeature.getEType()).getEAllReferences();
	}

	/**
	 * @return The xml name tagged value of the given reference.
	 */
	public static String getReferenceName(EReference reference) {
		EMap<String, String> details = reference.getEAnnotation(IAutosarMetaData.AUTOSAR_TAGGED_VALUES_SOURCE).getDetails();
		return details.get(IAutosarMetaData.XML_NAME);
	}

}
