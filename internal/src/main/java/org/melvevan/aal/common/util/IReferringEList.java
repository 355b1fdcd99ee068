package org.melvevan.aal.common.util;

import org.eclipse.emf.common.util.EList;

/**
 * Implemented by reference lists that keep the DEST of their elements.
 */
public interface IReferringEList<E> extends EList<E> {

	/**
	 * Keeps the DEST attribute read for the element at the given index.
	 */
	void setReferringDest(int index, String dest);
}
