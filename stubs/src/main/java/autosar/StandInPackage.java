package autosar;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.emf.ecore.util.ExtendedMetaData;

/**
 * Stand-in for the AUTOSAR metamodel (outside code): base of its small EPackages, built in Java and
 * registered by nsURI. Their factories create {@link ARObject}s (or {@link Wrapper}s), so objects are of
 * a class in package <tt>autosar</tt>.
 */
public class StandInPackage extends EPackageImpl {

	/**
	 * An object of the stand-in metamodel.
	 */
	public static class ARObject extends DynamicEObjectImpl {

		/**
		 * Creates an object of the given class.
		 */
		public ARObject(EClass eClass) {
			super(eClass);
		}
	}

	/**
	 * An object of a wrapper class: lists typed with this class take no other objects.
	 */
	public static class Wrapper extends ARObject {

		/**
		 * Creates an object of the given class.
		 */
		public Wrapper(EClass eClass) {
			super(eClass);
		}
	}

	/**
	 * Creates the package and registers it under its nsURI.
	 */
	protected StandInPackage(String name, String nsURI) {
		super(new EFactoryImpl() {
			@Override
			protected EObject basicCreate(EClass eClass) {
				// Unlike EMF's EFactoryImpl, this never makes a map-entry object for a class whose
				// instance class is Map.Entry: each object is an ARObject, or a Wrapper when the
				// instance class is Wrapper.
				return eClass.getInstanceClass() == Wrapper.class ? new Wrapper(eClass) : new ARObject(eClass);
			}
		});
		setName(name);
		setNsPrefix(name);
		setNsURI(nsURI);
		EPackage.Registry.INSTANCE.put(nsURI, this);
	}

	/**
	 * Adds a class; a non-null xmlName is its XML name.
	 */
	protected EClass createClass(String name, String xmlName, EClass... superTypes) {
		EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName(name);
		for (EClass superType : superTypes) {
			eClass.getESuperTypes().add(superType);
		}
		getEClassifiers().add(eClass);
		if (xmlName != null) {
			ExtendedMetaData.INSTANCE.setName(eClass, xmlName);
		}
		return eClass;
	}

	/**
	 * Adds a reference to owner; upperBound -1 makes it many-valued.
	 */
	protected EReference createReference(EClass owner, String name, EClassifier type, int upperBound, boolean containment, String xmlName) {
		EReference eReference = EcoreFactory.eINSTANCE.createEReference();
		eReference.setContainment(containment);
		return (EReference) addFeature(owner, eReference, name, type, upperBound, xmlName);
	}

	/**
	 * Adds an attribute to owner; upperBound -1 makes it many-valued.
	 */
	protected EAttribute createAttribute(EClass owner, String name, EDataType type, int upperBound, String xmlName) {
		return (EAttribute) addFeature(owner, EcoreFactory.eINSTANCE.createEAttribute(), name, type, upperBound, xmlName);
	}

	/**
	 * Adds the feature to owner; a non-null xmlName makes it an XML element of that name.
	 */
	private EStructuralFeature addFeature(EClass owner, EStructuralFeature feature, String name, EClassifier type, int upperBound, String xmlName) {
		feature.setName(name);
		feature.setEType(type);
		feature.setUpperBound(upperBound);
		owner.getEStructuralFeatures().add(feature);
		if (xmlName != null) {
			ExtendedMetaData.INSTANCE.setName(feature, xmlName);
			ExtendedMetaData.INSTANCE.setFeatureKind(feature, ExtendedMetaData.ELEMENT_FEATURE);
			ExtendedMetaData.INSTANCE.setNamespace(feature, getNsURI());
		}
		return feature;
	}
}
