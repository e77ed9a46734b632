package com.fenmetia.framework.common;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RolesBase {
	private Logger _cat = LoggerFactory.getLogger(getClass());

	private HashMap<String, String> rolesMap = new HashMap<String, String>();

	/**
	 * @param roleID
	 *            role id
	 * @return registered role id or null if failed
	 */
	public String registerRole(String roleID) {
		if (roleID == null)
			return null;
		if (rolesMap.get(roleID) != null) {
			_cat.warn("cannot register a duplicate role " + roleID);
			return null;
		}
		if (_cat.isDebugEnabled())
			_cat.debug("Registering role " + roleID);
		rolesMap.put(roleID, roleID);
		return roleID;
	}

	/**
	 * @param roleID
	 *            role id
	 * @return role id or null if it is not registered or parameter is null
	 */
	public String getRole(String roleID) {
		if (roleID == null)
			return null;
		return rolesMap.get(roleID);
	}
}
