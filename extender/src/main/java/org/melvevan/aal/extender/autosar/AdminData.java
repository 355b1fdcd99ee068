package org.melvevan.aal.extender.autosar;

import org.eclipse.emf.common.util.EList;
import org.melvevan.aal.extender.EObjectWrapper;

/**
 * Proxy view of an AUTOSAR AdminData.
 */
public interface AdminData extends EObjectWrapper {

	/**
	 * @return the special data groups
	 */
	EList<Sdg> getSdgs();
}
