package org.melvevan.aal.extender;

import org.eclipse.emf.ecore.EObject;

/**
 * Implemented by proxies whose handler answers this method with the EObject behind them.
 */
public interface EObjectWrapper {

	/**
	 * Returns the wrapped EObject.
	 * 
	 * @return the wrapped EObject
	 */
	EObject getWrappedEObject();
}
