package autosar;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;

import autosar.genericstructure.commonpatterns.admindata.AdminDataPackage;

/**
 * Stand-in for the AUTOSAR metamodel's element classes, with only what loading and extending touch: an
 * identifiable component type with a single, a many-valued, a 0012 wrapped and an instance reference.
 */
public class AutosarPackage extends StandInPackage {

	/**
	 * The registered package; its nsURI is the namespace of the XML files.
	 */
	public static final AutosarPackage eINSTANCE = new AutosarPackage();

	/**
	 * An identifiable class: it holds AdminData.
	 */
	public final EClass identifiable = createClass("Identifiable", null);

	/**
	 * The root element AUTOSAR.
	 */
	public final EClass autosar = createClass("Autosar", "AUTOSAR");

	/**
	 * COMPONENT-TYPE, an identifiable that holds the references.
	 */
	public final EClass componentType = createClass("ComponentType", "COMPONENT-TYPE", identifiable);

	/**
	 * PORT-PROTOTYPE; its instance class makes the lists that refer to it resolving ones.
	 */
	public final EClass portPrototype = createClass("PortPrototype", "PORT-PROTOTYPE");

	/**
	 * COMPONENT-PROTOTYPE, a target of indexed references.
	 */
	public final EClass componentPrototype = createClass("ComponentPrototype", "COMPONENT-PROTOTYPE");

	/**
	 * The wrapper of a 0012 reference, left out of the file.
	 */
	public final EClass typeRefConditional = createClass("TypeRefConditional", "TYPE-REF-CONDITIONAL");

	/**
	 * The instance-ref class of COMPONENT-IREF.
	 */
	public final EClass componentInstanceRef = createClass("ComponentInstanceRef", "COMPONENT-INSTANCE-REF");

	/**
	 * The indexed reference CONTEXT-ELEMENT: a reference plus an index.
	 */
	public final EClass contextElementRef = createClass("ContextElementRef", "CONTEXT-ELEMENT-REF");

	private AutosarPackage() {
		super("autosar", "http://autosar.org/schema/r4.0");
		identifiable.setAbstract(true);
		portPrototype.setInstanceClass(ARObject.class);
		typeRefConditional.setInstanceClass(Wrapper.class);
		createReference(identifiable, "adminData", AdminDataPackage.eINSTANCE.adminData, 1, true, "ADMIN-DATA");
		createReference(autosar, "componentTypes", componentType, -1, true, "COMPONENT-TYPE");
		createReference(componentType, "typeTref", componentType, 1, false, "TYPE-TREF");
		createReference(componentType, "portRefs", portPrototype, -1, false, "PORT-REF");
		EReference wrapped = createReference(componentType, "wrappedTrefs", typeRefConditional, -1, true, "WRAPPED-TREF");
		addAnnotation(wrapped, "TaggedValues", new String[] { "xml.roleWrapperElement", "false", "xml.roleElement", "false", "xml.typeWrapperElement", "true", "xml.typeElement", "false" });
		createReference(typeRefConditional, "wrappedTref", componentType, 1, false, "WRAPPED-TREF");
		EReference iref = createReference(componentType, "componentIref", componentInstanceRef, 1, true, "COMPONENT-IREF");
		addAnnotation(iref, "TaggedValues", new String[] { "xml.name", "COMPONENT-IREF" });
		addAnnotation(componentInstanceRef, "Stereotype", new String[] { "Stereotype", "instanceRef" });
		EReference context = createReference(componentInstanceRef, "contextElement", contextElementRef, 1, true, null);
		addAnnotation(context, "TaggedValues", new String[] { "xml.name", "CONTEXT-ELEMENT" });
		EReference target = createReference(componentInstanceRef, "target", portPrototype, 1, false, null);
		addAnnotation(target, "TaggedValues", new String[] { "xml.name", "TARGET-REF" });
		addAnnotation(contextElementRef, "Stereotype", new String[] { "Stereotype", "indexedRef" });
		createReference(contextElementRef, "value", componentPrototype, 1, false, "VALUE");
		createAttribute(contextElementRef, "index", EcorePackage.Literals.EINT, 1, "INDEX");
	}
}
