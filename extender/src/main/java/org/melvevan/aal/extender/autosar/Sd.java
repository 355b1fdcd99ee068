package org.melvevan.aal.extender.autosar;

import org.eclipse.emf.ecore.util.FeatureMap;
import org.melvevan.aal.extender.EObjectWrapper;

/**
 * Proxy view of an AUTOSAR special data entry, whose text is held in its mixed content.
 */
public interface Sd extends EObjectWrapper {

	/**
	 * @return the gid
	 */
	String getGid();

	/**
	 * @param gid
	 *            the new gid
	 */
	void setGid(String gid);

	/**
	 * @return the mixed content
	 */
	FeatureMap getMixed();
}
