/*
 * Answers calls on a proxy of an extension interface by reading and writing the AUTOSAR special
 * data group that holds one extension object. A method name is matched, ignoring case, to a
 * feature of the extension EClass. Attribute values live in Sd entries whose gid is the attribute
 * name, single references live in nested Sdgs whose gid is the referenced class name, and many
 * references live in a role Sdg that is handed to an ExtensionList. Getters of single references
 * return a new proxy over the child Sdg, so later reads and writes go straight to the stored tree.
 */
package org.melvevan.aal.extender;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xml.type.XMLTypePackage;
import org.melvevan.aal.extender.autosar.Sd;
import org.melvevan.aal.extender.autosar.Sdg;
import org.melvevan.aal.extender.autosar.SdgContents;

/**
 * Answers the methods of an extension interface from the Sdg that {@link ExtensionProvider#toSdg} wrote
 * for an object of the extension EClass: attributes from its Sds, references from its nested Sdgs.
 */
public class SdgInvocationHandler extends EObjectInvocationHandler {

	/** The Sdg that holds the extension object. */
	protected Sdg sdg;
	/** The EClass of the extension object. */
	protected EClass extensionClass;
	/** The AUTOSAR object that holds the extension; it picks the special data package. */
	protected EObject extendedObject;

	/**
	 * Creates a handler reading and writing the given Sdg as an object of the extension class.
	 */
	public SdgInvocationHandler(Sdg sdg, EClassifier extensionClass, EObject extendedObject) {
		// The base handler gets the EObject wrapped by the Sdg proxy, and the equals and hashCode
		// calls below are answered by it.
		super(sdg.getWrappedEObject());
		this.sdg = sdg;
		// The classifier must be an EClass; passing a data type fails here with a
		// ClassCastException.
		this.extensionClass = (EClass) extensionClass;
		this.extendedObject = extendedObject;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object invoke(Object proxyObject, Method method, Object[] args) throws Throwable {
		// For hashCode the first test is false, so args, which is null for a no-argument call, is
		// never read.
		if ((method.getName().equals("equals") && args.length == 1) || method.getName().equals("hashCode")) {
			return super.invoke(proxyObject, method, args);
		}
		String elementName = extractElementName(method);
		EStructuralFeature feature = null;
		// Every feature is tried, supertypes included, and the first name that equals the element
		// name ignoring case wins.
		for (EStructuralFeature eStructuralFeature : extensionClass.getEAllStructuralFeatures()) {
			if (eStructuralFeature.getName().equalsIgnoreCase(elementName)) {
				feature = eStructuralFeature;
				break;
			}
		}
		if (feature == null) {
			return null;
		}
		// Any method whose name starts with set writes; every other matched method reads.
		boolean isSetter = method.getName().startsWith("set");
		SdgContents contents = sdg.getSdgContentsType();
		if (feature instanceof EAttribute) {
			EAttribute eAttribute = (EAttribute) feature;
			if (isSetter) {
				// Every Sd of this attribute is removed first, so a new value replaces the old
				// ones. For example, tags x and y followed by setTags of z leaves one tags entry.
				for (Iterator<Sd> iterator = contents.getSds().iterator(); iterator.hasNext();) {
					if (eAttribute.getName().equals(iterator.next().getGid())) {
						iterator.remove();
					}
				}
				// For a many attribute the argument must be a Collection. Null elements are
				// skipped, so setting null only clears the attribute.
				Collection<?> values = eAttribute.isMany() ? (Collection<?>) args[0] : Collections.singletonList(args[0]);
				for (Object value : values) {
					if (value != null) {
						ExtensionProvider.addSd(contents, ExtensionProvider.getSpecialDataPackage(extendedObject), eAttribute.getName(), value);
					}
				}
				return null;
			}
			// The text parts of each matching Sd are joined and converted with the attribute's
			// data type; for example, an Sd priority with text 3 becomes the int 3.
			EList<Object> values = new BasicEList<Object>();
			for (Sd sd : contents.getSds()) {
				if (eAttribute.getName().equals(sd.getGid())) {
					StringBuilder text = new StringBuilder();
					for (Object part : sd.getMixed().list(XMLTypePackage.eINSTANCE.getXMLTypeDocumentRoot_Text())) {
						text.append(part);
					}
					values.add(EcoreUtil.createFromString(eAttribute.getEAttributeType(), text.toString()));
				}
			}
			// The list is built fresh here, so changing it does not write back to the Sds.
			if (eAttribute.isMany()) {
				return values;
			}
			// With no stored Sd, the attribute's default value is returned; for the EBoolean done
			// that is false.
			return values.isEmpty() ? eAttribute.getDefaultValue() : values.get(0);
		}

		EReference eReference = (EReference) feature;
		if (eReference.isMany()) {
			// Many references sit in a role Sdg, as toSdg writes them.
			String roleGid = ExtensionProvider.toFirstUpperCase(eReference.getName());
			SdgContents roleContents = null;
			for (Sdg child : contents.getSdgs()) {
				if (roleGid.equals(child.getGid())) {
					roleContents = child.getSdgContentsType();
					break;
				}
			}
			// The getter must declare a parameterized return such as EList<Note>; its type
			// argument becomes the element class.
			Class<?> elementClass = (Class<?>) ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
			return new ExtensionList(roleContents, elementClass, eReference.getEReferenceType(), extendedObject);
		}
		// Single references are looked up by the referenced class's name, not by the reference's
		// name.
		String gid = eReference.getEReferenceType().getName();
		for (Iterator<Sdg> iterator = contents.getSdgs().iterator(); iterator.hasNext();) {
			Sdg child = iterator.next();
			if (gid.equals(child.getGid())) {
				if (!isSetter) {
					return Proxy.newProxyInstance(method.getReturnType().getClassLoader(), new Class[] { method.getReturnType() },
							new SdgInvocationHandler(child, eReference.getEReferenceType(), extendedObject));
				}
				iterator.remove();
				break;
			}
		}
		// When no group matched, a getter falls through to return null. A setter with null only
		// removes the group; a non-null value is converted by toSdg and appended after the other
		// nested groups.
		if (isSetter && args[0] != null) {
			contents.getSdgs().add(ExtensionProvider.toSdg((EObject) args[0], extendedObject, eReference));
		}
		return null;
	}
}
