package org.melvevan.aal.extender.autosar;

import java.lang.reflect.Proxy;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.melvevan.aal.extender.EObjectInvocationHandler;

/**
 * Creates special data objects in a given AUTOSAR package and hands them out as proxy views.
 */
public class SpecialDataFactory {

	/**
	 * @return a new AdminData of the given admin data package
	 */
	public static AdminData createAdminData(EPackage ePackage) {
		return create(ePackage, AdminData.class);
	}

	/**
	 * @return a new Sdg of the given special data package
	 */
	public static Sdg createSdg(EPackage ePackage) {
		return create(ePackage, Sdg.class);
	}

	/**
	 * @return a new SdgContents of the given special data package
	 */
	public static SdgContents createSdgContents(EPackage ePackage) {
		return create(ePackage, SdgContents.class);
	}

	/**
	 * @return a new Sd of the given special data package
	 */
	public static Sd createSd(EPackage ePackage) {
		return create(ePackage, Sd.class);
	}

	/**
	 * Creates an object of the package's EClass named as the interface, wrapped in a proxy of it.
	 */
	private static <T> T create(EPackage ePackage, Class<T> type) {
		// The package must hold an EClass named like the interface, e.g. Sdg.class looks up "Sdg".
		EObject eObject = ePackage.getEFactoryInstance().create((EClass) ePackage.getEClassifier(type.getSimpleName()));
		// The proxy is defined in this class's own loader, which sees the interface, not in the
		// thread's context loader.
		return type.cast(Proxy.newProxyInstance(SpecialDataFactory.class.getClassLoader(), new Class[] { type }, new EObjectInvocationHandler(eObject)));
	}
}
