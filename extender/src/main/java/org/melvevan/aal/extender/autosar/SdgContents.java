package org.melvevan.aal.extender.autosar;

import org.eclipse.emf.common.util.EList;
import org.melvevan.aal.extender.EObjectWrapper;

/**
 * Proxy view of the contents of an AUTOSAR special data group.
 */
public interface SdgContents extends EObjectWrapper {

	/**
	 * @return the nested groups
	 */
	EList<Sdg> getSdgs();

	/**
	 * @return the special data entries
	 */
	EList<Sd> getSds();
}
