package org.melvevan.aal.serialization.internal.util;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.melvevan.aal.serialization.internal.IAutosarMetaData;

/**
 * Reads the AUTOSAR persistence rules from the tagged values of features.
 */
public class AutosarPersistenceRulesUtil {

	/**
	 * @return <code>true</code> if the feature is persisted as composite property 0012: neither role wrapper nor
	 *         role element, with a type wrapper element
	 */
	public static boolean isCompositePropertyRepresentation0012(EStructuralFeature feature) {
		EAnnotation annotation = feature.getEAnnotation(IAutosarMetaData.AUTOSAR_TAGGED_VALUES_SOURCE);
		if (annotation == null) {
			return false;
		}
		// Missing details parse as false. For example, only a type wrapper element set to "true"
		// gives true, while no details at all give false.
		return !Boolean.parseBoolean(annotation.getDetails().get(IAutosarMetaData.XML_ROLE_WRAPPER_ELEMENT))
				&& !Boolean.parseBoolean(annotation.getDetails().get(IAutosarMetaData.XML_ROLE_ELEMENT))
				&& Boolean.parseBoolean(annotation.getDetails().get(IAutosarMetaData.XML_TYPE_WRAPPER_ELEMENT));
	}
}
