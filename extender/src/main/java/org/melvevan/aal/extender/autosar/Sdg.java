package org.melvevan.aal.extender.autosar;

import org.melvevan.aal.extender.EObjectWrapper;

/**
 * Proxy view of an AUTOSAR special data group.
 */
public interface Sdg extends EObjectWrapper {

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
	 * @return the contents of this group
	 */
	SdgContents getSdgContentsType();

	/**
	 * @param sdgContents
	 *            the new contents of this group
	 */
	void setSdgContentsType(SdgContents sdgContents);
}
