package org.melvevan.aal.common.resource;

import org.eclipse.emf.common.util.URI;

/**
 * Creates the proxy URIs of AUTOSAR references.
 */
public class AutosarURIFactory {

	/**
	 * The scheme of AUTOSAR proxy URIs.
	 */
	public static final String AUTOSAR_SCHEME = "autosar";

	/**
	 * Creates a proxy URI carrying the reference path as fragment and the type name, if any, as query.
	 * 
	 * @param ref
	 *            the absolute reference path, e.g. <tt>/Pkg/Comp</tt>
	 * @param typeName
	 *            the name of the referenced type, or null
	 * @return the proxy URI
	 */
	public static URI createAutosarURI(String ref, String typeName) {
		// The type name goes into the query as "type=" plus the name and the path into the
		// fragment; a proxy's string form therefore differs when either one differs.
		return URI.createHierarchicalURI(AUTOSAR_SCHEME, null, null, new String[0], typeName == null ? null : "type=" + typeName, ref);
	}
}
