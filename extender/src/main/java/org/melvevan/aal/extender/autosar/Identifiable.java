package org.melvevan.aal.extender.autosar;

/**
 * Proxy view of an AUTOSAR identifiable, the object that extensions are stored on.
 */
public interface Identifiable {

	/**
	 * @return the AdminData, or null
	 */
	AdminData getAdminData();

	/**
	 * @param adminData
	 *            the new AdminData
	 */
	void setAdminData(AdminData adminData);
}
