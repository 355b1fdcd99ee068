package org.melvevan.aal.serialization.internal;

/**
 * The IAutosarMetaData interface defines the metadata used in Autosar models and provides constant values for them,
 * such as metadata sources and keys.
 */
@SuppressWarnings("nls")
public interface IAutosarMetaData {

	// ----------------------------------------------------------------------
	// SOURCE
	// ----------------------------------------------------------------------
	/** representing the source of auto sar tagged values */
	String AUTOSAR_TAGGED_VALUES_SOURCE = "TaggedValues"; //$NON-NLS-1$

	/** representing autosar stereotypes source */
	String AUTOSAR_STEREOTYPE_SOURCE = "Stereotype"; //$NON-NLS-1$

	// ----------------------------------------------------------------------
	// TAGGED VALUES
	// ----------------------------------------------------------------------
	/** xml.attribute tagged value key */
	String XML_ATTRIBUTE = "xml.attribute"; //$NON-NLS-1$

	/** xml.enforceMaxMultiplicity key */
	String XML_ENFORCE_MAX_MULTIPLICITY = "xml.enforceMaxMultiplicity"; //$NON-NLS-1$

	/** xml.enforceMinMultiplicity key */
	String XML_ENFORCE_MIN_MULTIPLICITY = "xml.enforceMinMultiplicity"; //$NON-NLS-1$

	/** xml.extensionPoint tagged value key */
	String XML_EXTENSION_POINT = "xml.extensionPoint"; //$NON-NLS-1$

	/** xml.globalElement key */
	String XML_GLOBAL_ELEMENT = "xml.globalElement"; //$NON-NLS-1$

	/** xml.name tagged value key */
	String XML_NAME = "xml.name"; //$NON-NLS-1$

	/** xml.namePlural tagged value key */
	String XML_NAME_PLURAL = "xml.namePlural"; //$NON-NLS-1$

	/** xml.nsPrefix key */
	String XML_NS_PREFIX = "xml.nsPrefix"; //$NON-NLS-1$

	/** xml.nsURI tagged value key */
	String XML_NS_URI = "xml.nsURI"; //$NON-NLS-1$

	/** xml.ordered tagged value key */
	String XML_ORDERED = "xml.ordered"; //$NON-NLS-1$

	/** xml.roleElement tagged value key */
	String XML_ROLE_ELEMENT = "xml.roleElement"; //$NON-NLS-1$

	/** xml.roleWrapperElement tagged value key */
	String XML_ROLE_WRAPPER_ELEMENT = "xml.roleWrapperElement"; //$NON-NLS-1$

	/** xml.sequenceOffset tagged value key */
	String XML_SEQUENCE_OFFSET = "xml.sequenceOffset"; //$NON-NLS-1$

	/** xml.text tagged value key */
	String XML_TEXT = "xml.text"; //$NON-NLS-1$

	/** xml.typeElement tagged value key */
	String XML_TYPE_ELEMENT = "xml.typeElement"; //$NON-NLS-1$

	/** xml.typeWrapperElement tagged value key */
	String XML_TYPE_WRAPPER_ELEMENT = "xml.typeWrapperElement"; //$NON-NLS-1$

	// ----------------------------------------------------------------------
	// AUTOSAR STEREOTYPES
	// ----------------------------------------------------------------------
	/**
	 * representing auto sar stereotypes source stereotype used in autosar ecore metamodel to identify references that
	 * are instance references
	 */
	String AUTOSAR_STEREOTYPE = "Stereotype"; //$NON-NLS-1$

	/** instanceRef stereotype used in autosar ecore metamodel to identify references that are instance references */
	String AUTOSAR_INSTANCE_REFERENCE_STEREOTYPE = "instanceRef"; //$NON-NLS-1$

	/** isOfType stereotype used in autosar ecore metamodel to identify references that are type references */
	String AUTOSAR_TYPE_REFERENCE_STEREOTYPE = "isOfType";

	/** indexedRef stereotype used in autosar ecore metamodel to identify indexed references */
	String AUTOSAR_INDEXED_REFERENCE = "indexedRef";

	// ----------------------------------------------------------------------
	// ECORE ANNOTATIONS
	// ----------------------------------------------------------------------

	/** key for AUTOSAR ecore annotation of getter methods */
	String MELVEVAN_NUMERICAL_GETTER = "melvevan.numericalGetter"; //$NON-NLS-1$

	/** key for AUTOSAR ecore annotation of setter methods */
	String MELVEVAN_NUMERICAL_SETTER = "melvevan.numericalSetter"; //$NON-NLS-1$

	// ----------------------------------------------------------------------
	// MISC
	// ----------------------------------------------------------------------

	/** DEST attribute name */
	String DEST_ATTRIBUTE_NAME = "DEST"; //$NON-NLS-1$

	/** BASE attribute name */
	String BASE_ATTRIBUTE_NAME = "BASE"; //$NON-NLS-1$

	/** string values of the booleans */
	String TRUE = "true"; //$NON-NLS-1$
	String FALSE = "false"; //$NON-NLS-1$

}
