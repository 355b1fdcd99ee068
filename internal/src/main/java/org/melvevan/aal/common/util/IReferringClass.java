package org.melvevan.aal.common.util;

/**
 * Implemented by objects that keep the DEST of the references they hold.
 */
public interface IReferringClass {

	/**
	 * Keeps the DEST attribute read for the reference of the given feature.
	 */
	void eSetReferringDest(int featureID, String dest);
}
