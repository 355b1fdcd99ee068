package org.melvevan.aal.extender;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.melvevan.aal.extender.autosar.AdminData;
import org.melvevan.aal.extender.autosar.Sd;
import org.melvevan.aal.extender.autosar.Sdg;
import org.melvevan.aal.extender.autosar.SdgContents;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * <tt>EObjectInvocationHandler</tt> allows for the remapping of existing EObject setters and getters.
 */
public class EObjectInvocationHandler implements InvocationHandler {

	/**
	 * May be null; invoke then returns null for every call but equals and hashCode, including getWrappedEObject.
	 */
	protected EObject target;

	/**
	 * Creates a new <tt>EObjectInvocationHandler</tt> wrapping the given EObject.
	 */
	public EObjectInvocationHandler(EObject eObject) {
		target = eObject;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
	 */
	public Object invoke(Object proxyObject, Method method, Object[] args) throws Throwable {

		// Two proxies are equal when their handlers are of one class and wrap the same object.
		if (method.getName().equals("equals") && args.length == 1) {
			Object other = args[0];
			return other != null && Proxy.isProxyClass(other.getClass()) && Proxy.getInvocationHandler(other).getClass() == getClass()
					&& ((EObjectInvocationHandler) Proxy.getInvocationHandler(other)).target == target;
		}
		if (method.getName().equals("hashCode")) {
			return System.identityHashCode(target);
		}
		// Null for any method without a get/set/is prefix or with nothing after the prefix, e.g. a
		// bare "get".
		String elementName = extractElementName(method);
		if (elementName == null || target == null) {
			return null;
		}

		// Checked before the generic getter branch so the wrapped object is returned instead of
		// being looked up as a feature named "WrappedEObject".
		if (method.getName().equals("getWrappedEObject")) {
			return target;
		}
		// Only get and set are dispatched; "is" methods get an element name but fall through to
		// return null.
		if (method.getName().startsWith("get")) {
			EList<EReference> eReferences = target.eClass().getEAllReferences();
			for (EReference eReference : eReferences) {
				// Names match case-insensitively, so getAdminData finds a reference named
				// "adminData".
				if (elementName.equalsIgnoreCase(eReference.getName())) {
					// We have the name of an EReference and the object associated with this name
					Object childObject = target.eGet(eReference);
					// Get the name of this EClassifier so we can try to instantiate a corresponding Java object with this
					// name
					Class<?> returnType = null;
					// The proxy interface is chosen by the simple name of the referenced EClass;
					// other types get no wrapper.
					String name = eReference.getEReferenceType().getName();
					if (name.equals("AdminData")) {
						returnType = AdminData.class;
					} else if (name.equals("Sdg")) {
						returnType = Sdg.class;
					} else if (name.equals("SdgContents")) {
						returnType = SdgContents.class;
					} else if (name.equals("Sd")) {
						returnType = Sd.class;
					}

					// A many-valued reference of a known type is returned as a live proxy view
					// over the underlying EList.
					if (eReference.isMany()) {
						if (returnType != null) {
							return new EObjectProxyList<EObjectWrapper>((EList<Object>) childObject, (Class<EObjectWrapper>) returnType);
						}
					} else {
						if ((childObject instanceof EObject) && (returnType != null)) {
							// A new proxy is built on every call, so two reads of the same feature
							// give distinct objects.
							return Proxy.newProxyInstance(EObjectInvocationHandler.class.getClassLoader(), new Class[] { returnType }, new EObjectInvocationHandler((EObject) childObject));
						}
					}
					// Unknown type or non-EObject child: leave the reference loop and fall through
					// to the attribute lookup, which yields null unless an attribute has the same
					// name.
					break;
				}
			}

			EList<EAttribute> eAttributes = target.eClass().getEAllAttributes();
			for (EAttribute eAttribute : eAttributes) {
				if (elementName.equalsIgnoreCase(eAttribute.getName())) {
					// Attribute values are returned as stored, without wrapping.
					return target.eGet(eAttribute);
				}
			}
			return null;
		} else if (method.getName().startsWith("set")) {
			EList<EStructuralFeature> eStructuralFeatures = target.eClass().getEAllStructuralFeatures();
			for (EStructuralFeature eStructuralFeature : eStructuralFeatures) {
				if (elementName.equalsIgnoreCase(eStructuralFeature.getName())) {

					if (eStructuralFeature instanceof EAttribute) {
						// The setter is expected to carry its value as the first argument.
						target.eSet(eStructuralFeature, args[0]);
					} else if (eStructuralFeature instanceof EReference) {
						Class<?> argumentType = null;
						String name = eStructuralFeature.getName();
						// Here the interface is chosen by the reference's own name, not by its
						// type's name as in the getter.
						if (name.equalsIgnoreCase("AdminData")) {
							argumentType = AdminData.class;
						} else if (name.equalsIgnoreCase("Sdg")) {
							argumentType = Sdg.class;
						} else if (name.equalsIgnoreCase("SdgContentsType")) {
							argumentType = SdgContents.class;
						} else if (name.equalsIgnoreCase("Sd")) {
							argumentType = Sd.class;
						}

						// References with other names receive the argument unchanged.
						if (argumentType == null) {
							target.eSet(eStructuralFeature, args[0]);
						} else {
							// Only EObjectWrapper arguments are unwrapped and stored; any other
							// value, including null, is ignored.
							if (args[0] instanceof EObjectWrapper) {
								target.eSet(eStructuralFeature, ((EObjectWrapper) args[0]).getWrappedEObject());
							}
						}
					}
					break;
				}
			}
		}
		return null;
	}

	/**
	 * Determine the element name of a given <tt>Method</tt>. The returned element name is the method name without its set, get or is prefix.
	 * 
	 * @param method
	 *            The given method.
	 * @return The required element name.
	 */
	protected String extractElementName(Method method) {
		if (method == null) {
			return null;
		}

		String methodName = method.getName();

		if (methodName != null && (methodName.startsWith("get") || methodName.startsWith("set") || methodName.startsWith("is"))) {
			// "isSet" drops 2 chars to give "Set"; "getAdminData" drops 3 to give "AdminData".
			int charsToDrop = methodName.charAt(0) == 'i' ? 2 : 3;
			return (methodName.length() > charsToDrop) ? methodName.substring(charsToDrop) : null;
		}
		return null;
	}
}
