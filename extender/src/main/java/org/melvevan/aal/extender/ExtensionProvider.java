package org.melvevan.aal.extender;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.melvevan.aal.extender.autosar.AdminData;
import org.melvevan.aal.extender.autosar.Identifiable;
import org.melvevan.aal.extender.autosar.Sd;
import org.melvevan.aal.extender.autosar.Sdg;
import org.melvevan.aal.extender.autosar.SdgContents;
import org.melvevan.aal.extender.autosar.SpecialDataFactory;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.xml.type.XMLTypePackage;

/**
 * Extensions are stored as AdminData special data: one Sdg per namespace (gid = namespace URI)
 * holding one Sdg per extension (gid = EClass name), with attributes as Sd entries and references
 * as nested Sdgs.
 */
public class ExtensionProvider {

	/**
	 * Keyed by the first segment of the extended object's implementation class name; shared by all
	 * callers.
	 */
	protected static Map<String, EPackage> specialDataPackages = new HashMap<String, EPackage>();
	protected static Map<String, EPackage> adminDataPackages = new HashMap<String, EPackage>();

	/**
	 * The extension objects whose Sdgs toSdg is building on this thread; a reference to one of them is not followed.
	 */
	private static final ThreadLocal<Set<EObject>> objectsInProgress = new ThreadLocal<Set<EObject>>() {
		@Override
		protected Set<EObject> initialValue() {
			return new HashSet<EObject>();
		}
	};

	/**
	 * Returns an extension associated with the extended object, or null if the extended object holds no such extension.
	 * <br>
	 * The extension is looked up in the namespace given by the namespace URI of <tt>extensionPackage</tt>, and is identified by the simple name of <tt>extensionClass</tt>.
	 * 
	 * @param <T>
	 *            the type of the extension to be retrieved
	 * @param extendedObject
	 *            the AUTOSAR object extended with an extension of the desired namespace
	 * @param extensionClass
	 *            the extension class of the desired extension
	 * @param extensionPackage
	 *            the package whose namespace is to be searched for
	 * @return the found extension if there is one, or null otherwise
	 */
	public static <T> T getExtension(EObject extendedObject, Class<T> extensionClass, EPackage extensionPackage) {

		T result = null;
		if ((extendedObject == null) || (extensionPackage == null)) {
			return null;
		}

		// The simple name must match an EClassifier in extensionPackage, otherwise null is
		// returned.
		String className = extensionClass.getSimpleName();
		EClassifier eClassifier = extensionPackage.getEClassifier(className);
		if (eClassifier == null) {
			return null;
		}

		SdgContents content = getNamespaceContents(extendedObject, extensionPackage.getNsURI());
		if ((content != null) && (content.getSdgs() != null)) {
			for (Iterator<Sdg> iterator = content.getSdgs().iterator(); iterator.hasNext();) {
				Sdg sdg = iterator.next();
				// Only the first Sdg with a matching gid is returned, even when several were
				// added.
				if ((sdg.getGid() != null) && (sdg.getGid().equals(className))) {
					// Proxy requires extensionClass to be an interface.
					result = (T) Proxy.newProxyInstance(extensionClass.getClassLoader(), new Class[] { extensionClass }, new SdgInvocationHandler(sdg, eClassifier, extendedObject));
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the contents of the namespace Sdg of an extended object.
	 * 
	 * @param extendedObject
	 * @param nsURI
	 *            , namespace
	 * @return the contents of the namespace Sdg, or null if there is none
	 */
	private static SdgContents getNamespaceContents(EObject extendedObject, String nsURI) {
		SdgContents contents = null;
		// The proxy maps Identifiable calls onto same-named features of extendedObject.
		Identifiable identifiable = (Identifiable) Proxy.newProxyInstance(ExtensionProvider.class.getClassLoader(), new Class[] { Identifiable.class }, new EObjectInvocationHandler(extendedObject));
		AdminData adminData = identifiable.getAdminData();
		if (adminData == null) {
			return contents;
		}
		List<Sdg> sdgs = adminData.getSdgs();
		if (sdgs == null) {
			return contents;
		}
		for (Iterator<Sdg> iterator = sdgs.iterator(); iterator.hasNext();) {
			Sdg sdg = iterator.next();
			// The first Sdg whose gid is nsURI wins.
			if ((sdg.getGid() != null) && (sdg.getGid().equals(nsURI))) {
				contents = sdg.getSdgContentsType();
				break;
			}
		}
		return contents;
	}

	/**
	 * The SpecialData package is determined for the given extended Autosar EObject.<br>
	 * This implementation is caching the package for reuse if invoked next time.
	 * 
	 * @param extendedEObject
	 * @return
	 */
	protected static EPackage getSpecialDataPackage(EObject extendedEObject) {
		return getSpecialDataOrAdminDataPackage(extendedEObject, specialDataPackages, ".genericstructure.commonpatterns.specialdata");
	}

	/**
	 * The AdminData package is determined for the given extended Autosar EObject.<br>
	 * This implementation is caching the package for reuse if invoked next time.
	 * 
	 * @param extendedEObject
	 * @return
	 */
	protected static EPackage getAdminDataPackage(EObject extendedEObject) {
		return getSpecialDataOrAdminDataPackage(extendedEObject, adminDataPackages, ".genericstructure.commonpatterns.admindata");
	}

	/**
	 * The SpecialData or AdminData package is determined for the given extended Autosar EObject and return the correct one.<br>
	 * This implementation is caching the package for reuse if invoked next time.
	 * 
	 * @param extendedEObject
	 * @param packages
	 * @param path
	 *            is the path to the Sdg or AdminData package.
	 * @return
	 */
	private static EPackage getSpecialDataOrAdminDataPackage(EObject extendedEObject, Map<String, EPackage> packages, String path) {
		if ((extendedEObject == null) || (packages == null) || (path == null) || (path.length() < 1)) {
			return null;
		}
		EPackage result = null;
		String eClassName = extendedEObject.getClass().getCanonicalName();
		// The class name must contain a dot; for "a.b.C" the key is "a".
		String prefix = eClassName.substring(0, eClassName.indexOf('.'));
		result = packages.get(prefix);
		// A miss is not cached, so the registry is scanned again on the next call.
		if (result == null) {
			// For key "a" this searches for package classes starting with
			// "a.genericstructure.commonpatterns.specialdata" (or ".admindata").
			String searchedPackageName = prefix + path;
			for (Iterator<Object> iterator = EPackage.Registry.INSTANCE.values().iterator(); iterator.hasNext();) {
				Object object = iterator.next();
				// Registry entries that are descriptors rather than EPackages are skipped without
				// being loaded; with no break, the last match is kept.
				if ((object instanceof EPackage) && (((EPackage) object).getClass().getCanonicalName() != null) && ((EPackage) object).getClass().getCanonicalName().startsWith(searchedPackageName)) {
					EPackage ePackage = (EPackage) object;
					packages.put(prefix, ePackage);
					result = ePackage;
				}
			}
		}
		return result;
	}

	private static SdgContents createNamespaceContents(EObject extendedObject, String nsURI) {
		Identifiable identifiable = (Identifiable) Proxy.newProxyInstance(ExtensionProvider.class.getClassLoader(), new Class[] { Identifiable.class }, new EObjectInvocationHandler(extendedObject));
		AdminData adminData = identifiable.getAdminData();
		if (adminData == null) {
			// AdminData is created only when absent; an existing one is reused.
			adminData = SpecialDataFactory.createAdminData(getAdminDataPackage(extendedObject));
			identifiable.setAdminData(adminData);
		}
		Sdg namespaceSdg = SpecialDataFactory.createSdg(getSpecialDataPackage(extendedObject));
		// The gid is the exact nsURI, which getNamespaceContents looks for.
		namespaceSdg.setGid(nsURI);
		adminData.getSdgs().add(namespaceSdg);
		SdgContents sdgContents = SpecialDataFactory.createSdgContents(getSpecialDataPackage(extendedObject));
		namespaceSdg.setSdgContentsType(sdgContents);
		return sdgContents;
	}

	/**
	 * Adds a new extension to the existing ones of the extended object.<br>
	 * The extension is stored in the namespace given by the namespace URI of the extension object's package.
	 * 
	 * @param extendedObject
	 *            The extended object
	 * @param extensionObject
	 *            The extension object, must be an <tt>EObject</tt>.
	 * @return true if the extension has been set
	 */
	public static boolean setExtension(EObject extendedObject, EObject extensionObject) {
		if ((extendedObject == null) || (extensionObject == null)) {
			return false;
		}
		String nsURI = extensionObject.eClass().getEPackage().getNsURI();
		// Extensions from the same EPackage share one namespace Sdg.
		SdgContents namespaceContents = getNamespaceContents(extendedObject, nsURI);
		if (namespaceContents == null) {
			namespaceContents = createNamespaceContents(extendedObject, nsURI);
		}
		// Always appends: setting the same extension class twice gives two Sdgs with the same gid,
		// and getExtension returns the first.
		namespaceContents.getSdgs().add(toSdg(extensionObject, extendedObject, null));
		return true;
	}

	/**
	 * Searches for the reference in the <tt>EClass</tt> and creates a new one, if it is not found.
	 * 
	 * @param extendedEClass
	 *            The extended Class where the reference shall be added.
	 * @param referenceType
	 *            The type where the reference should refer to.
	 * @param referenceName
	 *            The name of the reference which should be created.
	 * 
	 * @return The reference object (got or create)
	 */
	protected static EReference createEReference(EClass extendedEClass, EClass referenceType, String referenceName) {
		EReference targetReference = null;
		// Case-insensitive search over all features, including inherited ones.
		for (EStructuralFeature eStructuralFeature : extendedEClass.getEAllStructuralFeatures()) {
			if ((eStructuralFeature instanceof EReference) && (eStructuralFeature.getName().equalsIgnoreCase(referenceName))) {
				targetReference = (EReference) eStructuralFeature;
				break;
			}
		}
		if (targetReference == null) {
			// A new reference is a single-valued containment added to extendedEClass itself, which
			// changes that metamodel class.
			targetReference = EcoreFactory.eINSTANCE.createEReference();
			targetReference.setName(referenceName);
			targetReference.setEType(referenceType);
			targetReference.setContainment(true);
			targetReference.setUpperBound(1);
			targetReference.setChangeable(true);
			extendedEClass.getEStructuralFeatures().add(targetReference);
		}
		return targetReference;
	}

	/**
	 * Creates an <tt>Sdg</tt> from a given <tt>EObject</tt>, i.e. the given <tt>extensionObject</tt>.
	 * 
	 * @param extensionObject
	 *            The extension object which is to be transformed into an Sdg.
	 * @param extendedObject
	 * @param parentReference
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected static Sdg toSdg(EObject extensionObject, EObject extendedObject, EReference parentReference) {
		if (extensionObject == null) {
			return null;
		}

		EPackage specialDataPackage = getSpecialDataPackage(extendedObject);
		Set<EObject> inProgress = objectsInProgress.get();
		inProgress.add(extensionObject);

		// Create the SDG
		Sdg extensionSdg = SpecialDataFactory.createSdg(specialDataPackage);
		// The gid is the extension's EClass name, which getExtension compares with the extension
		// interface's simple name.
		extensionSdg.setGid(extensionObject.eClass().getName());
		SdgContents sdgContents = SpecialDataFactory.createSdgContents(specialDataPackage);
		extensionSdg.setSdgContentsType(sdgContents);

		// Add the attributes to the SDG
		EList<EAttribute> attributes = extensionObject.eClass().getEAllAttributes();
		for (EAttribute eAttribute : attributes) {
			// Each non-null value becomes its own Sd with the same gid, stored as toString text.
			if (eAttribute.isMany()) {
				List<Object> attributeValues = (List<Object>) extensionObject.eGet(eAttribute);
				Iterator<Object> it = attributeValues.iterator();
				while (it.hasNext()) {
					Object attributeValue = it.next();
					if (attributeValue == null) {
						continue;
					}

					addSd(sdgContents, specialDataPackage, eAttribute.getName(), attributeValue);
				}
			} else {
				Object attributeValue = extensionObject.eGet(eAttribute);
				if (attributeValue == null) {
					continue;
				}

				addSd(sdgContents, specialDataPackage, eAttribute.getName(), attributeValue);
			}
		}

		// Add the references to the SDG
		EList<EReference> references = extensionObject.eClass().getEAllReferences();
		for (EReference eReference : references) {
			// Skips the opposite of the reference just followed, so the child does not serialize
			// its parent again.
			if (parentReference != null && eReference == parentReference.getEOpposite()) {
				continue;
			}
			if (eReference.isMany()) {
				List<EObject> referencedObjects = (List<EObject>) extensionObject.eGet(eReference);
				List<Sdg> referencedSdgs = new ArrayList<Sdg>();
				Iterator<EObject> it = referencedObjects.iterator();
				while (it.hasNext()) {
					EObject referencedObject = it.next();
					if (referencedObject == null || inProgress.contains(referencedObject)) {
						continue;
					}
					referencedSdgs.add(toSdg(referencedObject, extendedObject, eReference));
				}
				// Empty lists add nothing; otherwise children sit under a role Sdg, e.g. reference
				// "ports" gives gid "Ports".
				if (!referencedSdgs.isEmpty()) {
					Sdg roleSdg = SpecialDataFactory.createSdg(specialDataPackage);
					roleSdg.setGid(toFirstUpperCase(eReference.getName()));
					sdgContents.getSdgs().add(roleSdg);
					SdgContents contents = SpecialDataFactory.createSdgContents(specialDataPackage);
					roleSdg.setSdgContentsType(contents);
					contents.getSdgs().addAll(referencedSdgs);
				}
			} else {
				EObject referenceValue = (EObject) extensionObject.eGet(eReference);
				if (referenceValue == null || inProgress.contains(referenceValue)) {
					continue;
				}
				// A single-valued child is nested directly, with its own EClass name as gid.
				sdgContents.getSdgs().add(toSdg(referenceValue, extendedObject, eReference));
			}
		}

		// Return it
		inProgress.remove(extensionObject);
		return extensionSdg;
	}

	/**
	 * Appends to the contents an Sd of the given gid holding the value's text.
	 */
	static void addSd(SdgContents sdgContents, EPackage specialDataPackage, String gid, Object value) {
		Sd sd = SpecialDataFactory.createSd(specialDataPackage);
		sd.setGid(gid);
		sd.getMixed().add(XMLTypePackage.eINSTANCE.getXMLTypeDocumentRoot_Text(), value.toString());
		sdgContents.getSds().add(sd);
	}

	/**
	 * Returns a string with first upper case.
	 * 
	 * @param param
	 * @return string with first char upper case
	 */
	static String toFirstUpperCase(String param) {
		if (param == null) {
			return null;
		}
		if (param.length() == 0) {
			return param;
		}
		if (param.length() == 1) {
			return param.toUpperCase();
		}
		return param.substring(0, 1).toUpperCase() + param.substring(1);
	}
}
